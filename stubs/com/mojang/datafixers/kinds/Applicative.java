// Stand-in for DataFixerUpper's Applicative: maps the value inside an App.
package com.mojang.datafixers.kinds;

import java.util.function.Function;

/**
 * Only map is declared here; DataFixerUpper's Applicative extends Functor and also has point and
 * ap.
 */
public interface Applicative<F, Mu> {
    <A, R> App<F, R> map(Function<? super A, ? extends R> function, App<F, A> value);
}
