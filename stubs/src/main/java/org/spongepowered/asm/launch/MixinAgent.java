// Stand-in for Sponge Mixin's launcher and transformer: a java agent that reads the mixin configs named in every
// fabric.mod.json on the classpath and, when a target class loads, merges each of its mixins into it with ASM.
package org.spongepowered.asm.launch;

import com.google.gson.*;

import java.io.*;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.*;
import java.util.function.UnaryOperator;

import org.objectweb.asm.*;
import org.objectweb.asm.tree.*;

public final class MixinAgent implements ClassFileTransformer, Opcodes {
    private static final String MIXIN = "Lorg/spongepowered/asm/mixin/Mixin;";
    private static final String SHADOW = "Lorg/spongepowered/asm/mixin/Shadow;";
    private static final String INJECT = "Lorg/spongepowered/asm/mixin/injection/Inject;";
    private static final String MODIFY_VARIABLE = "Lorg/spongepowered/asm/mixin/injection/ModifyVariable;";
    private static final String CI = "org/spongepowered/asm/mixin/injection/callback/CallbackInfo";
    private static final String CIR = CI + "Returnable";
    // Wrapper classes indexed by Type.getSort() of the primitive
    private static final String[] BOXES = {null, "java/lang/Boolean", "java/lang/Character", "java/lang/Byte",
        "java/lang/Short", "java/lang/Integer", "java/lang/Float", "java/lang/Long", "java/lang/Double"};

    // Target internal name -> class files of its mixins, in config order
    private final Map<String, List<byte[]>> mixinsByTarget = new HashMap<>();
    private final Set<String> mixinNames = new HashSet<>();

    public static void premain(String args, Instrumentation instrumentation) {
        MixinAgent agent = new MixinAgent();
        try {
            agent.readConfigs(ClassLoader.getSystemClassLoader());
        } catch (Throwable e) {
            fail("could not read the mixin configs", e);
        }
        instrumentation.addTransformer(agent);
    }

    private void readConfigs(ClassLoader loader) throws IOException {
        for (URL url : Collections.list(loader.getResources("fabric.mod.json"))) {
            JsonArray configs;
            try (InputStream in = url.openStream()) {
                configs = json(in).getAsJsonArray("mixins");
            }
            for (JsonElement entry : configs == null ? new JsonArray() : configs) {
                // An object entry's environment key is ignored, so its config loads on every side,
                // unlike Fabric Loader.
                String file = entry.isJsonObject() ? entry.getAsJsonObject().get("config").getAsString() : entry.getAsString();
                JsonObject config = json(resource(loader, file));
                String pkg = config.get("package").getAsString();
                // The client list is applied on every side and no server list is read, unlike
                // Sponge Mixin, which applies each list only on its own side.
                for (String list : new String[] {"mixins", "client"}) {
                    for (JsonElement name : config.has(list) ? config.getAsJsonArray(list) : new JsonArray()) {
                        addMixin(loader, (pkg + "." + name.getAsString()).replace('.', '/'));
                    }
                }
            }
        }
    }

    private void addMixin(ClassLoader loader, String name) throws IOException {
        if (!mixinNames.add(name)) {
            return;
        }
        byte[] bytes;
        try (InputStream in = resource(loader, name + ".class")) {
            bytes = in.readAllBytes();
        }
        ClassNode mixin = read(bytes);
        AnnotationNode annotation = find(MIXIN, mixin.visibleAnnotations, mixin.invisibleAnnotations);
        require(annotation != null, name.replace('/', '.') + " is listed in a mixin config but has no @Mixin");
        // Only the value classes are read; string targets and priority are ignored, so mixins of
        // one target apply in config order, not sorted by priority as in Sponge Mixin.
        for (Object target : list(value(annotation, "value"))) {
            mixinsByTarget.computeIfAbsent(((Type) target).getInternalName(), k -> new ArrayList<>()).add(bytes);
        }
    }

    @Override
    public byte[] transform(ClassLoader loader, String className, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
        if (className == null) {
            return null;
        }
        try {
            List<byte[]> mixins = mixinsByTarget.get(className);
            if (mixins != null) {
                ClassNode target = read(bytes);
                for (byte[] mixin : mixins) {
                    merge(target, read(mixin));
                }
                return write(target, loader);
            }
            int dollar = className.indexOf('$');
            if (dollar > 0 && mixinNames.contains(className.substring(0, dollar))) {
                return openSynthetic(read(bytes), loader);
            }
        } catch (Throwable e) {
            fail("could not apply the mixins to " + className.replace('/', '.'), e);
        }
        return null;
    }

    // javac puts an enum switch's $SwitchMap into a package-private synthetic class Mixin$1; the merged code runs
    // in the target's package, so it must be public
    private static byte[] openSynthetic(ClassNode node, ClassLoader loader) {
        if ((node.access & ACC_SYNTHETIC) == 0) {
            return null;
        }
        node.access = open(node.access);
        for (FieldNode field : node.fields) {
            field.access = open(field.access);
        }
        for (InnerClassNode inner : node.innerClasses) {
            inner.access = inner.name.equals(node.name) ? open(inner.access) : inner.access;
        }
        return write(node, loader);
    }

    private static int open(int access) {
        return access & ~(ACC_PRIVATE | ACC_PROTECTED) | ACC_PUBLIC;
    }

    private static void merge(ClassNode target, ClassNode mixin) {
        String where = mixin.name.replace('/', '.') + " -> " + target.name.replace('/', '.') + ": ";
        remap(mixin, mixin.name, target.name);
        for (String itf : mixin.interfaces) {
            if (!target.interfaces.contains(itf)) {
                target.interfaces.add(itf);
            }
        }
        for (FieldNode field : mixin.fields) {
            boolean exists = target.fields.stream().anyMatch(f -> f.name.equals(field.name) && f.desc.equals(field.desc));
            if (find(SHADOW, field.visibleAnnotations, field.invisibleAnnotations) != null) {
                require(exists, where + "@Shadow field " + field.name + " " + field.desc + " is not in the target");
            } else {
                // A field clashing with a target field stops the game, where Sponge Mixin renames
                // a private @Unique field instead.
                require(!exists, where + "field " + field.name + " is already in the target");
                target.fields.add(field);
            }
        }
        List<MethodNode> targetMethods = new ArrayList<>(target.methods);
        List<MethodNode> copied = new ArrayList<>();
        for (MethodNode method : mixin.methods) {
            MethodNode existing = method(targetMethods, method.name, method.desc);
            if (find(SHADOW, method.visibleAnnotations, method.invisibleAnnotations) != null) {
                require(existing != null, where + "@Shadow method " + method.name + method.desc + " is not in the target");
            } else if (method.name.equals("<init>")) {
                boolean setsFields = Arrays.stream(method.instructions.toArray()).anyMatch(i -> i.getOpcode() == PUTFIELD);
                // Sponge Mixin merges instance field initializers into the target's constructors;
                // here any PUTFIELD in a mixin constructor stops the game.
                require(!setsFields, where + "instance field initializers in a mixin are not supported");
            } else if (method.name.equals("<clinit>")) {
                mergeStaticInit(target, method);
            } else if ((method.access & ACC_ABSTRACT) == 0) {
                // A clash with a target method stops the game, where Sponge Mixin overwrites the
                // target method; handlers keep their names, so two mixins with a same-named
                // handler clash, whereas Sponge Mixin gives handlers unique names.
                require(existing == null, where + "method " + method.name + method.desc + " is already in the target");
                target.methods.add(method);
                copied.add(method);
            }
        }
        // Only @Inject and @ModifyVariable are applied; a method with another injector annotation,
        // such as @Redirect, is only copied into the target, whereas Sponge Mixin would apply it.
        for (MethodNode handler : copied) {
            AnnotationNode annotation = find(INJECT, handler.visibleAnnotations, handler.invisibleAnnotations);
            if (annotation != null) {
                inject(target, targetMethods, handler, annotation, where + "@Inject " + handler.name + ": ");
            }
            annotation = find(MODIFY_VARIABLE, handler.visibleAnnotations, handler.invisibleAnnotations);
            if (annotation != null) {
                modifyVariable(target, targetMethods, handler, annotation, where + "@ModifyVariable " + handler.name + ": ");
            }
        }
    }

    // Rewrites every reference to the mixin class into the target class
    private static void remap(ClassNode mixin, String from, String to) {
        UnaryOperator<String> n = s -> s == null ? null : s.equals(from) ? to : s.replace("L" + from + ";", "L" + to + ";");
        for (FieldNode field : mixin.fields) {
            field.desc = n.apply(field.desc);
            field.signature = n.apply(field.signature);
        }
        for (MethodNode method : mixin.methods) {
            method.desc = n.apply(method.desc);
            method.signature = n.apply(method.signature);
            for (LocalVariableNode local : method.localVariables == null ? List.<LocalVariableNode>of() : method.localVariables) {
                local.desc = n.apply(local.desc);
                local.signature = n.apply(local.signature);
            }
            for (TryCatchBlockNode block : method.tryCatchBlocks) {
                block.type = n.apply(block.type);
            }
            for (AbstractInsnNode insn : method.instructions) {
                if (insn instanceof FieldInsnNode f) {
                    f.owner = n.apply(f.owner);
                    f.desc = n.apply(f.desc);
                } else if (insn instanceof MethodInsnNode m) {
                    m.owner = n.apply(m.owner);
                    m.desc = n.apply(m.desc);
                } else if (insn instanceof TypeInsnNode t) {
                    t.desc = n.apply(t.desc);
                } else if (insn instanceof MultiANewArrayInsnNode a) {
                    a.desc = n.apply(a.desc);
                } else if (insn instanceof LdcInsnNode l) {
                    l.cst = constant(l.cst, n);
                } else if (insn instanceof InvokeDynamicInsnNode d) {
                    d.desc = n.apply(d.desc);
                    d.bsm = (Handle) constant(d.bsm, n);
                    for (int i = 0; i < d.bsmArgs.length; i++) {
                        d.bsmArgs[i] = constant(d.bsmArgs[i], n);
                    }
                }
            }
        }
    }

    private static Object constant(Object value, UnaryOperator<String> n) {
        if (value instanceof Type t) {
            return Type.getType(n.apply(t.getDescriptor()));
        }
        if (value instanceof Handle h) {
            return new Handle(h.getTag(), n.apply(h.getOwner()), h.getName(), n.apply(h.getDesc()), h.isInterface());
        }
        return value;
    }

    // The mixin's static initializer runs at the end of the target's (which is created if missing)
    private static void mergeStaticInit(ClassNode target, MethodNode init) {
        MethodNode clinit = method(target.methods, "<clinit>", "()V");
        if (clinit == null) {
            clinit = new MethodNode(ACC_STATIC, "<clinit>", "()V", null, null);
            clinit.instructions.add(new InsnNode(RETURN));
            target.methods.add(clinit);
        }
        for (AbstractInsnNode ret : clinit.instructions.toArray()) {
            if (ret.getOpcode() != RETURN) {
                continue;
            }
            Map<LabelNode, LabelNode> labels = new HashMap<>();
            for (AbstractInsnNode insn : init.instructions) {
                if (insn instanceof LabelNode label) {
                    labels.put(label, new LabelNode());
                }
            }
            LabelNode end = new LabelNode();
            InsnList copy = new InsnList();
            for (AbstractInsnNode insn : init.instructions) {
                copy.add(insn.getOpcode() == RETURN ? new JumpInsnNode(GOTO, end) : insn.clone(labels));
            }
            copy.add(end);
            for (TryCatchBlockNode b : init.tryCatchBlocks) {
                clinit.tryCatchBlocks.add(new TryCatchBlockNode(labels.get(b.start), labels.get(b.end), labels.get(b.handler), b.type));
            }
            clinit.instructions.insertBefore(ret, copy);
        }
    }

    private static void inject(ClassNode target, List<MethodNode> methods, MethodNode handler, AnnotationNode annotation, String where) {
        boolean cancellable = Boolean.TRUE.equals(value(annotation, "cancellable"));
        for (MethodNode method : targetMethods(methods, annotation, where)) {
            Type returnType = Type.getReturnType(method.desc);
            String info = returnType == Type.VOID_TYPE ? CI : CIR;
            Type[] args = Type.getArgumentTypes(method.desc);
            Type[] params = Type.getArgumentTypes(handler.desc);
            int count = params.length - 1;
            // The locals attribute is not read, so a handler cannot take captured locals after the
            // callback info as Sponge Mixin allows.
            require(count >= 0 && count <= args.length && params[count].getInternalName().equals(info)
                && Arrays.equals(Arrays.copyOf(params, count), Arrays.copyOf(args, count))
                && Type.getReturnType(handler.desc) == Type.VOID_TYPE,
                where + "handler " + handler.desc + " does not fit " + method.name + method.desc + " (expected a prefix of its arguments, then " + info + ")");
            for (Object at : list(value(annotation, "at"))) {
                List<AbstractInsnNode> points = injectionPoints(method, (AnnotationNode) at, where);
                for (AbstractInsnNode point : points) {
                    method.instructions.insertBefore(point, callback(target, method, handler, count, info, cancellable));
                }
            }
        }
    }

    private static List<AbstractInsnNode> injectionPoints(MethodNode method, AnnotationNode at, String where) {
        String kind = (String) value(at, "value");
        List<AbstractInsnNode> points = new ArrayList<>();
        require(method.instructions.size() > 0, where + method.name + method.desc + " has no code");
        if ("HEAD".equals(kind)) {
            points.add(method.instructions.getFirst());
        } else if ("TAIL".equals(kind)) {
            AbstractInsnNode last = null;
            for (AbstractInsnNode insn : method.instructions) {
                last = insn.getOpcode() >= IRETURN && insn.getOpcode() <= RETURN ? insn : last;
            }
            if (last != null) {
                points.add(last);
            }
        } else if ("INVOKE".equals(kind)) {
            // target: [Lowner;]name[(desc)]
            String spec = String.valueOf(value(at, "target"));
            int semi = spec.indexOf(';');
            int paren = spec.indexOf('(');
            String owner = spec.startsWith("L") && semi >= 0 && (paren < 0 || semi < paren) ? spec.substring(1, semi) : null;
            String member = owner == null ? spec : spec.substring(semi + 1);
            for (AbstractInsnNode insn : method.instructions) {
                if (insn instanceof MethodInsnNode call && (owner == null || owner.equals(call.owner))
                    && (member.contains("(") ? (call.name + call.desc).equals(member) : call.name.equals(member))) {
                    points.add(insn);
                }
            }
        } else {
            require(false, where + "@At(\"" + kind + "\") is not supported by this stand-in");
        }
        require(!points.isEmpty(), where + "@At(\"" + kind + "\"" + ("INVOKE".equals(kind) ? ", target " + value(at, "target") : "")
            + ") matches nothing in " + method.name + method.desc);
        return points;
    }

    private static InsnList callback(ClassNode target, MethodNode method, MethodNode handler, int count, String info, boolean cancellable) {
        InsnList code = new InsnList();
        int slot = method.maxLocals++;
        code.add(new TypeInsnNode(NEW, info));
        code.add(new InsnNode(DUP));
        code.add(new LdcInsnNode(method.name));
        code.add(new InsnNode(cancellable ? ICONST_1 : ICONST_0));
        code.add(new MethodInsnNode(INVOKESPECIAL, info, "<init>", "(Ljava/lang/String;Z)V", false));
        code.add(new VarInsnNode(ASTORE, slot));
        loadThis(code, method, handler);
        loadArgs(code, method, count);
        code.add(new VarInsnNode(ALOAD, slot));
        code.add(invoke(target, handler));
        if (cancellable) {
            LabelNode proceed = new LabelNode();
            code.add(new VarInsnNode(ALOAD, slot));
            code.add(new MethodInsnNode(INVOKEVIRTUAL, CI, "isCancelled", "()Z", false));
            code.add(new JumpInsnNode(IFEQ, proceed));
            Type returnType = Type.getReturnType(method.desc);
            if (returnType.getSort() != Type.VOID) {
                code.add(new VarInsnNode(ALOAD, slot));
                code.add(new MethodInsnNode(INVOKEVIRTUAL, CIR, "getReturnValue", "()Ljava/lang/Object;", false));
                if (returnType.getSort() <= Type.DOUBLE) {
                    String box = BOXES[returnType.getSort()];
                    code.add(new TypeInsnNode(CHECKCAST, box));
                    code.add(new MethodInsnNode(INVOKEVIRTUAL, box, returnType.getClassName() + "Value", "()" + returnType.getDescriptor(), false));
                } else {
                    code.add(new TypeInsnNode(CHECKCAST, returnType.getInternalName()));
                }
            }
            code.add(new InsnNode(returnType.getOpcode(IRETURN)));
            code.add(proceed);
        }
        return code;
    }

    private static void modifyVariable(ClassNode target, List<MethodNode> methods, MethodNode handler, AnnotationNode annotation, String where) {
        AnnotationNode at = (AnnotationNode) list(value(annotation, "at")).get(0);
        require("STORE".equals(value(at, "value")), where + "@At(\"" + value(at, "value") + "\") is not supported by this stand-in");
        Object ordinalValue = value(annotation, "ordinal");
        int ordinal = ordinalValue == null ? -1 : (Integer) ordinalValue;
        Type[] params = Type.getArgumentTypes(handler.desc);
        for (MethodNode method : targetMethods(methods, annotation, where)) {
            Type[] args = Type.getArgumentTypes(method.desc);
            int count = params.length - 1;
            require(count >= 0 && count <= args.length && Type.getReturnType(handler.desc).equals(params[0])
                && Arrays.equals(Arrays.copyOfRange(params, 1, params.length), Arrays.copyOf(args, count)),
                where + "handler " + handler.desc + " does not fit " + method.name + method.desc + " (expected the local, then a prefix of its arguments)");
            // The ordinal-th local of the handler's type, in slot order (from the LocalVariableTable, where javac
            // may split one variable into several entries of the same slot and name)
            List<LocalVariableNode> all = method.localVariables == null ? List.of() : method.localVariables;
            List<LocalVariableNode> locals = new ArrayList<>();
            all.stream().filter(v -> v.desc.equals(params[0].getDescriptor()))
                .sorted(Comparator.comparingInt((LocalVariableNode v) -> v.index).thenComparingInt(v -> method.instructions.indexOf(v.start)))
                .filter(v -> locals.stream().noneMatch(l -> sameVariable(l, v))).forEach(locals::add);
            require(ordinal >= 0 ? ordinal < locals.size() : locals.size() == 1,
                where + method.name + method.desc + " has " + locals.size() + " locals of type " + params[0].getClassName() + ", ordinal " + ordinal + " matches none");
            LocalVariableNode local = locals.get(Math.max(ordinal, 0));
            // Stores into the local's slot, leaving out those that start or lie in another variable sharing the slot
            List<AbstractInsnNode> stores = new ArrayList<>();
            for (AbstractInsnNode insn : method.instructions) {
                int position = method.instructions.indexOf(insn);
                if (insn.getOpcode() == params[0].getOpcode(ISTORE) && ((VarInsnNode) insn).var == local.index
                    && all.stream().noneMatch(v -> v.index == local.index && !sameVariable(v, local)
                        && position >= method.instructions.indexOf(v.start) - 1 && position < method.instructions.indexOf(v.end))) {
                    stores.add(insn);
                }
            }
            require(!stores.isEmpty(), where + "no store to local " + local.name + " in " + method.name + method.desc);
            for (AbstractInsnNode store : stores) {
                InsnList code = new InsnList();
                loadThis(code, method, handler);
                code.add(new VarInsnNode(params[0].getOpcode(ILOAD), local.index));
                loadArgs(code, method, count);
                code.add(invoke(target, handler));
                code.add(new VarInsnNode(params[0].getOpcode(ISTORE), local.index));
                method.instructions.insert(store, code);
            }
        }
    }

    private static boolean sameVariable(LocalVariableNode a, LocalVariableNode b) {
        return a.index == b.index && a.name.equals(b.name) && a.desc.equals(b.desc);
    }

    // Target methods named by "method": "name" or "name(descriptor)"
    private static List<MethodNode> targetMethods(List<MethodNode> methods, AnnotationNode annotation, String where) {
        List<MethodNode> found = new ArrayList<>();
        for (Object spec : list(value(annotation, "method"))) {
            String s = (String) spec;
            int paren = s.indexOf('(');
            List<MethodNode> matches = methods.stream()
                .filter(m -> paren < 0 ? m.name.equals(s) : (m.name + m.desc).equals(s)).toList();
            require(!matches.isEmpty(), where + "no target method " + s);
            found.addAll(matches);
        }
        return found;
    }

    private static void loadThis(InsnList code, MethodNode method, MethodNode handler) {
        if ((handler.access & ACC_STATIC) == 0) {
            require((method.access & ACC_STATIC) == 0, "instance handler " + handler.name + " cannot serve static " + method.name);
            code.add(new VarInsnNode(ALOAD, 0));
        }
    }

    private static void loadArgs(InsnList code, MethodNode method, int count) {
        int slot = (method.access & ACC_STATIC) == 0 ? 1 : 0;
        Type[] args = Type.getArgumentTypes(method.desc);
        for (int i = 0; i < count; i++) {
            code.add(new VarInsnNode(args[i].getOpcode(ILOAD), slot));
            slot += args[i].getSize();
        }
    }

    private static MethodInsnNode invoke(ClassNode target, MethodNode handler) {
        int opcode = (handler.access & ACC_STATIC) != 0 ? INVOKESTATIC : (handler.access & ACC_PRIVATE) != 0 ? INVOKESPECIAL : INVOKEVIRTUAL;
        return new MethodInsnNode(opcode, target.name, handler.name, handler.desc, (target.access & ACC_INTERFACE) != 0);
    }

    private static MethodNode method(List<MethodNode> methods, String name, String desc) {
        return methods.stream().filter(m -> m.name.equals(name) && m.desc.equals(desc)).findFirst().orElse(null);
    }

    private static AnnotationNode find(String desc, List<AnnotationNode> visible, List<AnnotationNode> invisible) {
        for (List<AnnotationNode> annotations : Arrays.asList(visible, invisible)) {
            for (AnnotationNode annotation : annotations == null ? List.<AnnotationNode>of() : annotations) {
                if (annotation.desc.equals(desc)) {
                    return annotation;
                }
            }
        }
        return null;
    }

    private static Object value(AnnotationNode annotation, String key) {
        for (int i = 0; annotation.values != null && i < annotation.values.size(); i += 2) {
            if (annotation.values.get(i).equals(key)) {
                return annotation.values.get(i + 1);
            }
        }
        return null;
    }

    // An annotation array member holding a single element may be stored without the array
    private static List<?> list(Object value) {
        return value == null ? List.of() : value instanceof List<?> l ? l : List.of(value);
    }

    private static ClassNode read(byte[] bytes) {
        ClassNode node = new ClassNode();
        new ClassReader(bytes).accept(node, ClassReader.SKIP_FRAMES);
        return node;
    }

    // Frames are computed without loading classes: superclass chains come from the class files
    private static byte[] write(ClassNode node, ClassLoader loader) {
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_FRAMES) {
            @Override
            protected String getCommonSuperClass(String a, String b) {
                List<String> chain = new ArrayList<>();
                for (String s = a; s != null; s = superName(loader, s)) {
                    chain.add(s);
                }
                for (String s = b; s != null; s = superName(loader, s)) {
                    if (chain.contains(s)) {
                        return s;
                    }
                }
                return "java/lang/Object";
            }
        };
        node.accept(writer);
        return writer.toByteArray();
    }

    private static String superName(ClassLoader loader, String name) {
        if (name.equals("java/lang/Object")) {
            return null;
        }
        try (InputStream in = (loader != null ? loader : ClassLoader.getSystemClassLoader()).getResourceAsStream(name + ".class")) {
            if (in == null) {
                return null;
            }
            ClassReader reader = new ClassReader(in);
            return (reader.getAccess() & ACC_INTERFACE) != 0 ? "java/lang/Object" : reader.getSuperName();
        } catch (IOException e) {
            return null;
        }
    }

    private static InputStream resource(ClassLoader loader, String name) {
        InputStream in = loader.getResourceAsStream(name);
        require(in != null, "cannot find " + name + " on the classpath");
        return in;
    }

    private static JsonObject json(InputStream in) throws IOException {
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    private static void require(boolean ok, String message) {
        if (!ok) {
            fail(message, null);
        }
    }

    // A transformer's exceptions are swallowed by the JVM, so errors stop the game here
    private static void fail(String message, Throwable cause) {
        System.err.println("[Mixin] Error: " + message);
        if (cause != null) {
            cause.printStackTrace();
        }
        System.err.flush();
        Runtime.getRuntime().halt(1);
    }
}
