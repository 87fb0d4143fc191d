package com.calnotix.ocr.task;

import com.calnotix.ocr.base.BaseActivity_Event;

/**
 * 给图片打标签
 */
public class EditTaskActivity extends BaseActivity_Event {
    // TODO(issue 7)
}
