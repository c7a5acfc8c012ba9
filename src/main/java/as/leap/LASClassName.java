package as.leap;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The server class name of an {@link LASObject} subclass.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface LASClassName {
    /**
     * The key under which registerSubclass files the class. RUNTIME retention lets getAnnotation
     * read it.
     */
    String value();
}
