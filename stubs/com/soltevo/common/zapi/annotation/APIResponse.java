// Stand-in for the maker's common library (com.soltevo.common), which can't be had.
package com.soltevo.common.zapi.annotation;

/**
 * @param <T> The request class that this response answers.
 */
public interface APIResponse<T>
{
}
