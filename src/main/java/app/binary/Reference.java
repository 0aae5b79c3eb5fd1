package app.binary;

import java.io.IOException;

/**
 * An AMF0 reference to an object met earlier in the same message.
 */
public final class Reference {

    public final int index;

    private final ReferenceTable refs;

    public Reference(final int index) {
        this(index, null);
    }

    public Reference(final int index, final ReferenceTable refs) {
        this.index = index;
        this.refs = refs;
    }

    public Object getValue() throws IOException {
        return refs.get(0, index);
    }
}
