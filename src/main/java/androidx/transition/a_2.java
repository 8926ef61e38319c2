/*
 * Registers an integer iconPadding property with a PropertyMapper and returns its id.
 */
package androidx.transition;

import android.view.inspector.PropertyMapper;

public abstract class a_2 {
    public static int c(PropertyMapper propertyMapper, int i) {
        return propertyMapper.mapInt("iconPadding", i);
    }
}
