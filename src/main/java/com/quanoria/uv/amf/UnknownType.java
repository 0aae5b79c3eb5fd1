package com.quanoria.uv.amf;

/**
 * Stands for a value whose AMF type marker the readers do not know.
 */
public final class UnknownType {

    public final int type;

    public UnknownType(final int type) {
        this.type = type;
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof UnknownType && ((UnknownType) o).type == type;
    }

    @Override
    public int hashCode() {
        return type;
    }

    @Override
    public String toString() {
        return "UnknownType [" + type + "]";
    }
}
