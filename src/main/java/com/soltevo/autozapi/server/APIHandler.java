package com.soltevo.autozapi.server;

import com.soltevo.common.zapi.annotation.APIRequest;
import com.soltevo.common.zapi.annotation.APIResponse;

/**
 * Answers the API requests of type T. {@link ApiDispatcher} finds it by T.
 *
 * @param <T> The API Request Type
 * @param <S> The API Response Type
 */
public interface APIHandler<T extends APIRequest<S>, S extends APIResponse<T>>
{
	S handleRequest(T request);
}
