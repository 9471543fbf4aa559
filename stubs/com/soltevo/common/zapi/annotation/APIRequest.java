// Stand-in for the maker's common library (com.soltevo.common), which can't be had.
package com.soltevo.common.zapi.annotation;

/**
 * @param <S> The response class, created with its no-arg constructor by the handlers.
 */
public interface APIRequest<S>
{
}
