package com.soltevo.autozapi.server;

import com.soltevo.common.zapi.annotation.APIRequest;
import com.soltevo.common.zapi.annotation.APIResponse;

import java.util.Collection;

/**
 * A handler that {@link ApiDispatcher} finds by the request types it names instead of its type argument.
 *
 * @param <T> The API Request Type
 * @param <S> The API Response Type
 */
public interface MultiAPIHandler<T extends APIRequest<S>, S extends APIResponse<T>> extends APIHandler<T, S>
{
	Collection<Class<? extends APIRequest<?>>> getHandledAPIRequestTypes();
}
