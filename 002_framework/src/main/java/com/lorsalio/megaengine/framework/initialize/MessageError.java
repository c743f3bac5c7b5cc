package com.lorsalio.megaengine.framework.initialize;

/**
 * Exception Handling Class
 */
final class MessageError extends Error {
    /**
     * 메시지 오류가 발생했을 때의 메시지 객체
     */
    private String message;

    /**
     * With this constructor getMessage() returns null.
     */
    MessageError() {
        message = null;
    }

    MessageError(final String message) {
        super(message);
        this.message = message;
    }

    /**
     * 메시지 오류가 발생했을 때의 메시지 객체를 반환함.
     */
    @Override
    public final String getMessage() {
        return message;
    }
}
