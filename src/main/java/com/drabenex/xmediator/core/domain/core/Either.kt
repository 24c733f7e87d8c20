/*
 * A two-case result holding either an error or a value. Its map and flatMap run only on success
 * and pass errors through unchanged.
 */
package com.drabenex.xmediator.core.domain.core

sealed class Either<out E, out V> {
    data class Error<out E>(val error: E) : Either<E, Nothing>()
    data class Success<out V>(val value: V) : Either<Nothing, V>()
}

fun <E> error(error: E): Either<E, Nothing> = Either.Error(error)

fun <V> success(value: V): Either<Nothing, V> = Either.Success(value)

/**
 * JvmName keeps this extension from clashing on the JVM with the top-level success(value), since
 * both compile to a static method taking one argument.
 */
@JvmName("successOf")
fun <V> V.success(): Either<Nothing, V> = Either.Success(this)

/**
 * Returning `this` for an error type-checks because Error's value type is Nothing, which fits any
 * Either<E, R>.
 */
inline fun <E, V, R> Either<E, V>.map(transform: (V) -> R): Either<E, R> = when (this) {
    is Either.Error -> this
    is Either.Success -> Either.Success(transform(value))
}

inline fun <E, V, R> Either<E, V>.flatMap(transform: (V) -> Either<E, R>): Either<E, R> = when (this) {
    is Either.Error -> this
    is Either.Success -> transform(value)
}
