package app.binary;

/**
 * The reference tables of one AMF message or script data block.
 */
public final class AmfContext extends ReferenceTable {
}
