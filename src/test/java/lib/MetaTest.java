/*
 * Checks reflection helpers against small annotation types declared here: bundle expansion in
 * AnnotationCollector, merging of primary and mixin bundles and resolution of type bindings in an
 * AbstractAnnotatedElement, SignatureKey equality, the reflective addSuppressed handle and
 * OptionsKey equality. CONFIG and Context decide what the element sees: CONFIG marks Outer and
 * Inner as bundles and gives MIXIN_BUNDLE only to the Mixin type, while Context returns one
 * settable primary bundle and logs every class passed to resolveClass, so a test can check both
 * results and resolution order.
 */
package lib;

import static java.lang.annotation.RetentionPolicy.RUNTIME;
import static org.junit.Assert.*;

import api.scope.OptionsKey;
import config.Annotated;
import config.Config;
import context.ConfigContext;
import context.ResolverContext;
import java.lang.annotation.Annotation;
import java.lang.annotation.Retention;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import reflect.meta.AbstractAnnotatedElement;
import reflect.meta.AnnotationCollector;
import reflect.meta.AnnotationSet;
import reflect.meta.EmptyAnnotationSet;
import reflect.meta.MixinType;
import reflect.meta.SignatureKey;
import reflect.throwable.SuppressionMethods;
import values.Bindings;
import values.Bundle;

public class MetaTest {
	/**
	 * Outer and Inner carry each other, a cycle; the first test expects each to appear once, so
	 * expansion must stop at types already collected.
	 */
	@Retention(RUNTIME) @Inner @Plain @interface Outer {}
	@Retention(RUNTIME) @Outer @interface Inner {}
	@Retention(RUNTIME) @interface Plain {}
	@Retention(RUNTIME) @interface Named { String value(); }
	@Outer @Named("primary") static class Primary {}
	@Plain @Named("mixin") static class Mixin {}

	static final Bundle MIXIN_BUNDLE = new Bundle(Mixin.class.getAnnotations());
	static final Bindings MIXIN_BINDINGS = new Bindings(Map.of("T", String.class));

	static final Config CONFIG = new Config() {
		public boolean isAnnotationBundle(Annotation ann) { return ann instanceof Outer || ann instanceof Inner; }
		public Bundle findMixinBundle(MixinType mixin) { return mixin.getRawType() == Mixin.class ? MIXIN_BUNDLE : null; }
		public Bindings getMixinBindings(MixinType mixin) { return MIXIN_BINDINGS; }
	};

	static class Context implements ConfigContext, ResolverContext {
		Bundle bundle;
		List<Class> resolved = new ArrayList<>();
		/**
		 * annoClass is ignored: every lookup gets the one bundle, which is null until a test
		 * assigns it.
		 */
		public Bundle getBundle(Class annoClass) { return bundle; }
		public Config getConfig() { return CONFIG; }
		public void resolveClass(Class cls) { resolved.add(cls); }
	}

	static class Element extends AbstractAnnotatedElement {
		MixinType mixin;
		Element(MixinType mixin) { super((config.Defaults) null); this.mixin = mixin; }
		public MixinType getMixin() { return mixin; }
	}

	@Test
	public void collectorExpandsBundlesOnce() {
		AnnotationCollector collector = new AnnotationCollector(CONFIG) {};
		// The expected order traces the expansion: Outer, then its members Inner (whose member
		// Outer is already present) and Plain, then Named.
		AnnotationSet set = collector.collectAnnotations(EmptyAnnotationSet.INSTANCE, Primary.class.getAnnotations());
		assertEquals(List.of(Outer.class, Inner.class, Plain.class, Named.class), new ArrayList<>(set.annotations.keySet()));
		// With Outer already in the inherited set, the assertion expects its members Inner and
		// Plain not to be pulled in again.
		AnnotationSet inherited = collector.collectInheritedAnnotations(new AnnotationSet().add(Primary.class.getAnnotation(Outer.class)), Primary.class.getAnnotations());
		assertEquals(List.of(Outer.class, Named.class), new ArrayList<>(inherited.annotations.keySet()));
	}

	@Test
	public void elementMergesPrimaryAndMixinBundles() {
		Context ctx = new Context();
		Element plain = new Element(null), mixed = new Element(() -> Mixin.class);
		// No primary bundle and no mixin give the shared EMPTY_BUNDLE; a mixin bundle alone is
		// returned as that very instance, not a copy.
		assertSame(Annotated.EMPTY_BUNDLE, plain.mergeAnnotations(ctx, Named.class));
		assertSame(MIXIN_BUNDLE, mixed.mergeAnnotations(ctx, Named.class));
		ctx.bundle = new Bundle(Primary.class.getAnnotations());
		assertSame(ctx.bundle, plain.mergeAnnotations(ctx, Named.class));
		// With both sides present, Named comes from the primary side ("primary", not "mixin"), and
		// Plain from the mixin joins Outer.
		Bundle merged = mixed.mergeAnnotations(ctx, Named.class);
		assertEquals("primary", ((Named) merged.annotations.get(Named.class)).value());
		assertTrue(merged.annotations.containsKey(Plain.class) && merged.annotations.containsKey(Outer.class));

		assertSame(Bindings.EMPTY, plain.resolveTypeBindings(ctx, Object.class));
		assertEquals(MIXIN_BINDINGS.types, mixed.resolveTypeBindings(ctx, Number.class).types);
		// The log shows plain resolving its argument, and mixed resolving the mixin's raw type
		// before its argument.
		assertEquals(List.of(Object.class, Mixin.class, Number.class), ctx.resolved);
	}

	@Test
	public void signatureKeyEquality() throws Exception {
		// Keys built from a Method and from a name plus parameter types must agree in equals and
		// hashCode; overloads differ by their parameter types.
		SignatureKey key = new SignatureKey(String.class.getMethod("indexOf", int.class));
		assertEquals(key, new SignatureKey("indexOf", new Class<?>[] {int.class}));
		assertEquals(key.hashCode(), new SignatureKey("indexOf", new Class<?>[] {int.class}).hashCode());
		assertNotEquals(key, new SignatureKey(String.class.getMethod("indexOf", String.class)));
		assertEquals(new SignatureKey(Object.class.getConstructor()), new SignatureKey("", null));
	}

	@Test
	public void addSuppressedAddsToThrowable() throws Exception {
		Exception primary = new Exception("primary"), other = new Exception("other");
		SuppressionMethods.ADD_SUPPRESSED.invoke(primary, other);
		assertArrayEquals(new Throwable[] {other}, primary.getSuppressed());
	}

	@Test
	public void optionsKeysAreAllEqual() {
		assertEquals(OptionsKey.INSTANCE, new OptionsKey());
		assertEquals(OptionsKey.INSTANCE.hashCode(), new OptionsKey().hashCode());
		assertNotEquals(OptionsKey.INSTANCE, new Object());
	}
}
