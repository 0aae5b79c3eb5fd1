/*
 * Immutable wrapper around XML text. equals, hashCode and toString all come from that string, so
 * two documents with identical text are equal and hash alike.
 */
package com.quanoria.uv.amf;

/**
 * An AMF XML document, kept as its text.
 */
public final class XMLDocument {

    public final String xml;

    public XMLDocument(final String xml) {
        this.xml = xml;
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof XMLDocument && xml.equals(((XMLDocument) o).xml);
    }

    @Override
    public int hashCode() {
        return xml.hashCode();
    }

    @Override
    public String toString() {
        return xml;
    }
}
