package app.binary;

import com.quanoria.uv.amf.IObjectCreator;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;

/**
 * Input handed to an externalizable AMF3 object: primitives as big-endian data, objects as AMF3
 * values sharing the message's reference tables.
 */
public final class ExternalDataReader extends DataInputStream implements ObjectInput {

    private final ReferenceTable refs;
    private final IObjectCreator creator;

    public ExternalDataReader(final InputStream in, final ReferenceTable refs, final IObjectCreator creator) {
        super(in);
        this.refs = refs;
        this.creator = creator;
    }

    @Override
    public Object readObject() throws IOException {
        return AmfReader.readTypedValue(this, refs, creator);
    }
}
