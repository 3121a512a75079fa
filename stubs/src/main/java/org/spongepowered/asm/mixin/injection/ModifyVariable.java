// Stand-in for Sponge Mixin's @ModifyVariable annotation: replaces a local variable of the target method with the handler's result.
package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface ModifyVariable {
    // Target method names, either "name" or "name(descriptor)"
    String[] method();

    /**
     * Unlike Mixin, no index, name or argsOnly.
     */
    At at();

    // Which local of the handler's first parameter type, counted in local variable slot order
    int ordinal() default -1;
}
