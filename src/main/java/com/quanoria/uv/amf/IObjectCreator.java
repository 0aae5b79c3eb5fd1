package com.quanoria.uv.amf;

import java.io.Externalizable;

/**
 * Converts between typed AMF objects and application objects.
 */
public interface IObjectCreator {

    /** Returns the object for a typed AMF object read from the wire. */
    Object toObject(ClassObject object);

    /** Returns the typed AMF object to write for an application object. */
    ClassObject toClassObject(Object object);

    /** Returns a new externalizable instance of the class, or null if there is none. */
    Externalizable getExternalizable(String className);
}
