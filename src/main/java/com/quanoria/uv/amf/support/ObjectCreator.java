/*
 * Converts between ClassObject and plain Java objects by reflection over public instance fields.
 * toObject and getExternalizable act only on class names given to the constructor: they load the
 * class by that name and call its no-argument constructor, and any failure falls back to the
 * ClassObject or to null. toClassObject accepts any object.
 */
package com.quanoria.uv.amf.support;

import com.quanoria.uv.amf.ClassObject;
import com.quanoria.uv.amf.IObjectCreator;

import java.io.Externalizable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Default object creator: maps typed AMF objects of the given class names to Java classes of the
 * same name through their public fields, and leaves all other classes as {@link ClassObject}.
 */
public class ObjectCreator implements IObjectCreator {

    /**
     * Allow-list of class names, in which duplicate constructor arguments collapse into one set
     * entry.
     */
    private final Set<String> classNames;

    public ObjectCreator(final String... classNames) {
        this.classNames = new HashSet<String>(Arrays.asList(classNames));
    }

    @Override
    public Object toObject(final ClassObject object) {
        // A class name not on the list stays a generic ClassObject, so that class is never loaded.
        if (!classNames.contains(object.className)) {
            return object;
        }
        try {
            final Object o = Class.forName(object.className).getDeclaredConstructor().newInstance();
            // getFields includes inherited public fields. A property with no matching field is
            // ignored, and a field with no matching property keeps the value its constructor gave
            // it.
            for (final Field f : o.getClass().getFields()) {
                if (!Modifier.isStatic(f.getModifiers()) && object.propertyValues.containsKey(f.getName())) {
                    // A value whose type does not fit the field throws, and the catch below then
                    // returns the original ClassObject instead of a partly filled object.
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
        // The ClassObject is named after the runtime class, so toObject maps it back only when
        // that name is on the list.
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
        if (!classNames.contains(className)) {
            return null;
        }
        try {
            final Object o = Class.forName(className).getDeclaredConstructor().newInstance();
            // A listed class that loads but does not implement Externalizable yields null, just
            // like an unlisted one.
            return o instanceof Externalizable ? (Externalizable) o : null;
        } catch (final Exception | LinkageError e) {
            return null;
        }
    }
}
