/*
 * Rebuilds the component list of a Firebase ComponentRegistrar: each component whose i() is
 * non-null is replaced by the result of t(...) with a factory that runs the original's h().a(c)
 * between c_2.b(name) and c_2.a(); others pass through unchanged.
 */
package r6;

import com.google.firebase.components.ComponentRegistrar;

import java.util.ArrayList;
import java.util.List;

import r5.e;
import r5.j_2;

public class b_2 implements j_2 {

  private static Object c(String name, r5.c_2 component, e c) {
    try {
      c_2.b(name);
      return component.h().a(c);
    } finally {
      c_2.a();
    }
  }

  @Override
  public List<r5.c_2<?>> a(ComponentRegistrar componentRegistrar) {
    List<r5.c_2<?>> tracedComponents = new ArrayList<>();
    for (r5.c_2<?> component : componentRegistrar.getComponents()) {
      String name = component.i();
      if (name != null) {
        // The lambda captures this copy because component is reassigned on the next line and so
        // cannot be captured itself.
        final r5.c_2 originalComponent = component;
        component =
            component.t(
                (c) -> {
                  return c(name, originalComponent, c);
                });
      }
      tracedComponents.add(component);
    }
    return tracedComponents;
  }
}
