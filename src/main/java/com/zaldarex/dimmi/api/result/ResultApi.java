package com.zaldarex.dimmi.api.result;

/**
 * Api reply whose content is mapped onto T.
 */
public class ResultApi<T> extends BaseResultApi {

    private T content;

    public T getContent() {
        return content;
    }
}
