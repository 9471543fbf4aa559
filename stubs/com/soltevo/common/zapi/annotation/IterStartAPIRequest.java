// Stand-in for the maker's common library (com.soltevo.common), which can't be had.
package com.soltevo.common.zapi.annotation;

import java.io.Serializable;

/**
 * @param <S> The response class.
 * @param <U> The record type.
 */
public interface IterStartAPIRequest<S, U extends Serializable> extends APIRequest<S>
{
}
