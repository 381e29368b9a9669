/*
 * Deserializes saved drawings while redirecting class names from older builds to
 * CanvasStorage.LineInfo and CanvasStorage.PathPoint. readClassDescriptor checks each class
 * descriptor read from the stream against CLASS_MAP and substitutes the descriptor of the matching
 * current class, so files written under any listed name load as the current types.
 */
package com.taldaro.viewer.pen;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ClassRemapInputStream extends ObjectInputStream {
    public static Map<String, Class> CLASS_MAP = createClassMap();

    public ClassRemapInputStream(InputStream in) throws IOException {
        super(in);
    }

    /** Maps class names of older saved drawings to the current classes. */
    public static Map<String, Class> createClassMap() {
        Map<String, Class> map = new HashMap<String, Class>();
		map.put("com.taldaro.viewer.e.g", CanvasStorage.LineInfo.class);
		map.put("com.taldaro.viewer.e.h", CanvasStorage.PathPoint.class);

		map.put("com.taldaro.viewer.pen.f", CanvasStorage.LineInfo.class);
		map.put("com.taldaro.viewer.pen.g", CanvasStorage.PathPoint.class);

		map.put("com.taldaro.viewer.pen.FingerPaintView$LineInfo", CanvasStorage.LineInfo.class);
		map.put("com.taldaro.viewer.pen.FingerPaintView$PathPoint", CanvasStorage.PathPoint.class);

        // Entries cannot be changed through the returned map.
        return Collections.unmodifiableMap(map);
    }

    @Override
    protected ObjectStreamClass readClassDescriptor()
            throws IOException, ClassNotFoundException {
        // Names absent from the map keep the stream's own descriptor and resolve as usual.
        ObjectStreamClass resultClassDescriptor = super.readClassDescriptor();
        if (CLASS_MAP != null && CLASS_MAP.containsKey(resultClassDescriptor.getName())) {
            resultClassDescriptor = ObjectStreamClass.lookup(CLASS_MAP.get(resultClassDescriptor.getName()));
        }
        return resultClassDescriptor;
    }
}
