package app.binary;

import com.quanoria.uv.amf.IObjectCreator;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * AMF0 codec of a data message (notify) as FLV script tags and RTMP data messages carry it: the
 * name, then its values. The first value goes to {@link Metadata#arg}; the rest to
 * {@link Metadata#value}, as the value itself when there is one and as an array when there are more.
 * A null arg is left out when writing, as RtmpChannel sends a single argument as the value.
 */
public final class AmfDecoder {

    private AmfDecoder() {
    }

    public static Metadata decode(final InputStream in, final AmfContext context, final IObjectCreator creator) throws IOException {
        final DataInputStream din = new DataInputStream(in);
        final String name = (String) Amf0Reader.readValue(din, context, creator);
        final List<Object> values = new ArrayList<Object>(2);
        while (din.available() > 0) {
            values.add(Amf0Reader.readValue(din, context, creator));
        }
        final Object arg = values.isEmpty() ? null : values.remove(0);
        return new Metadata(name, arg, rest(values));
    }

    /** Null for no values, the value for one, an array for more. */
    static Object rest(final List<Object> values) {
        return values.isEmpty() ? null : values.size() == 1 ? values.get(0) : values.toArray();
    }

    public static void encode(final OutputStream out, final Metadata message, final AmfContext context, final IObjectCreator creator) throws IOException {
        final DataOutputStream dout = new DataOutputStream(out);
        AmfWriter.writeValue(dout, message.name, context, creator);
        if (message.arg != null) {
            AmfWriter.writeValue(dout, message.arg, context, creator);
        }
        writeValues(dout, message.value, context, creator);
        dout.flush();
    }

    /** Writes an array's elements one by one, any other non-null value as one value. */
    static void writeValues(final DataOutputStream out, final Object value, final ReferenceTable context, final IObjectCreator creator) throws IOException {
        if (value instanceof Object[]) {
            for (final Object o : (Object[]) value) {
                AmfWriter.writeValue(out, o, context, creator);
            }
        } else if (value != null) {
            AmfWriter.writeValue(out, value, context, creator);
        }
    }
}
