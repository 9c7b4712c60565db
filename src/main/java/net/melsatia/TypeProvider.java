/*
 * Exposes a reflected Type, which both response callback bases derive from their generic
 * superclass.
 */
package net.melsatia;

import java.lang.reflect.Type;

public interface  TypeProvider {

    Type getType();
}
