package app.list.callback;

/**
 * description: 当前列表的类型
 */

public enum DisplayMode {
    /**
     * 普通联系人列表的样式
     */
    NORMAL,

    /**
     * 匹配拨号的样式
     */
    MATCH,
}
