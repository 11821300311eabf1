package cn.belverel.util;

/**
 * One request that UpdateThread and LoopUpdateThread hand to ActivityHandle.onUpdateRequest. No
 * code reads anything from it yet.
 */
public class RequestDataEntity {
}
