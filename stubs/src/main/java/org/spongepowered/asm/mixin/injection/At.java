// Stand-in for Sponge Mixin's @At annotation: where in the target method an injection goes ("HEAD", "TAIL", "INVOKE", "STORE").
package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({})
public @interface At {
    String value();

    // For "INVOKE": the called method as owner, name and descriptor, e.g. "Ljava/util/Queue;poll()Ljava/lang/Object;"
    String target() default "";

    Shift shift() default Shift.NONE;

    enum Shift {
        // NONE and BEFORE both put the callback just before the matched call
        NONE,
        /**
         * Unlike Mixin's Shift, no AFTER or BY.
         */
        BEFORE
    }
}
