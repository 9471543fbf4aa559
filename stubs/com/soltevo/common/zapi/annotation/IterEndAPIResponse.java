// Stand-in for the maker's common library (com.soltevo.common), which can't be had.
package com.soltevo.common.zapi.annotation;

public interface IterEndAPIResponse<T> extends APIResponse<T>
{
}
