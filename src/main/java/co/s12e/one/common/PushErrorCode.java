package co.s12e.one.common;

/**
 * Which push service reported an error.
 */
public enum PushErrorCode {
    PUSH_HUAWEI_ERROR, PUSH_XIAOMI_ERROR
}
