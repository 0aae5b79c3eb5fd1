/*
 * Wraps one JSON message from the engine, decoded to text once at construction; toJsonResult then
 * builds a JsonResult from that text.
 */
package com.lanvatia.cube.output;

import com.lanvatia.cube.Assignment;

import java.nio.charset.StandardCharsets;

/**
 * 引擎回调的一条 JSON 消息
 */
public final class JsonMessage {

    private final String text;
    private final Assignment assignment;

    /**
     * Only the first size bytes of data are decoded as UTF-8, surrounding whitespace is trimmed,
     * and the id bytes are not kept.
     */
    public JsonMessage(byte[] id, byte[] data, int size, Assignment assignment) {
        this.text = new String(data, 0, size, StandardCharsets.UTF_8).trim();
        this.assignment = assignment;
    }

    /** 转为结果；所属任务有录音文件时，结果也记到录音文件上 */
    public JsonResult toJsonResult() {
        JsonResult result = new JsonResult(text);
        // A null assignment is allowed and just skips the record-file update.
        RecordFile recordFile = assignment == null ? null : assignment.getRecordFile();
        if (recordFile != null) {
            recordFile.setJsonResult(result);
        }
        return result;
    }
}
