// Stand-in for Sponge Mixin's @Inject annotation: calls the annotated handler at the given point of the target method.
package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface Inject {
    // Target method names, either "name" or "name(descriptor)"
    String[] method();

    /**
     * Lacks Mixin's locals option.
     */
    At[] at();

    boolean cancellable() default false;
}
