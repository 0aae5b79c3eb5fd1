package com.quanoria.uv.amf.support;

import com.quanoria.uv.amf.ClassObject;
import com.quanoria.uv.amf.IObjectCreator;

import java.io.Externalizable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Default object creator: maps typed AMF objects to Java classes of the same name through their
 * public fields, and leaves unknown classes as {@link ClassObject}.
 */
public class ObjectCreator implements IObjectCreator {

    @Override
    public Object toObject(final ClassObject object) {
        try {
            final Object o = Class.forName(object.className).getDeclaredConstructor().newInstance();
            for (final Field f : o.getClass().getFields()) {
                if (!Modifier.isStatic(f.getModifiers()) && object.propertyValues.containsKey(f.getName())) {
                    f.set(o, object.propertyValues.get(f.getName()));
                }
            }
            return o;
        } catch (final Exception | LinkageError e) {
            return object;
        }
    }

    @Override
    public ClassObject toClassObject(final Object object) {
        final ClassObject co = new ClassObject(object.getClass().getName());
        for (final Field f : object.getClass().getFields()) {
            if (!Modifier.isStatic(f.getModifiers())) {
                try {
                    co.propertyValues.put(f.getName(), f.get(object));
                } catch (final IllegalAccessException e) {
                    // public field: not reached
                }
            }
        }
        return co;
    }

    @Override
    public Externalizable getExternalizable(final String className) {
        try {
            final Object o = Class.forName(className).getDeclaredConstructor().newInstance();
            return o instanceof Externalizable ? (Externalizable) o : null;
        } catch (final Exception | LinkageError e) {
            return null;
        }
    }
}
