package cn.edu.pellazo.aicfe.goots.base;

/**
 * token失效(401/403且刷新失败)时通过EventBus发出
 */
public class TokenInvalidEvent {
}
