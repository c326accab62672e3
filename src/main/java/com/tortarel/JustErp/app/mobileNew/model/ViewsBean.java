/*
 * A Serializable tree node for one view in a screen layout config. It holds plain get/set pairs
 * for string layout values such as size, position, colour, font size and alignment. It also holds
 * optional JsonTypeBean forms of text and colour and an event. Child nodes hang off right_view,
 * cell1 and views, so one root node can describe a whole nested screen. The class contains no
 * logic, only the stored values.
 */
package com.tortarel.JustErp.app.mobileNew.model;

import java.io.Serializable;
import java.util.List;

/**
 * 界面配置（JSON）中的一个视图描述：顶部栏、搜索框、列表单元格（cell1）及其中的各个子视图（views）
 */
public class ViewsBean implements Serializable {

    private String type;
    private String id;
    private String title;
    private String text;
    private String color;
    /**
     * Font size, size, position, alignment and margin are all kept as unparsed strings; any
     * conversion to numbers is left to whoever reads them.
     */
    private String font_size;
    private String width;
    private String height;
    private String x;
    private String y;
    private String align;
    private String margin_right;
    /**
     * Typed counterparts of text and color, held as JsonTypeBean. This class does not decide
     * whether a reader uses the plain string or the typed form.
     */
    private JsonTypeBean text_json;
    private JsonTypeBean color_json;
    /**
     * The event attached to this view; it is null when the config gives none.
     */
    private EventBean event;
    /**
     * right_view and views hold lists of child nodes, and cell1 holds a single child node, so the
     * structure is recursive. An absent child leaves its field null rather than empty.
     */
    private List<ViewsBean> right_view;
    private ViewsBean cell1;
    private List<ViewsBean> views;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getFont_size() {
        return font_size;
    }

    public void setFont_size(String font_size) {
        this.font_size = font_size;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getX() {
        return x;
    }

    public void setX(String x) {
        this.x = x;
    }

    public String getY() {
        return y;
    }

    public void setY(String y) {
        this.y = y;
    }

    public String getAlign() {
        return align;
    }

    public void setAlign(String align) {
        this.align = align;
    }

    public String getMargin_right() {
        return margin_right;
    }

    public void setMargin_right(String margin_right) {
        this.margin_right = margin_right;
    }

    public JsonTypeBean getText_json() {
        return text_json;
    }

    public void setText_json(JsonTypeBean text_json) {
        this.text_json = text_json;
    }

    public JsonTypeBean getColor_json() {
        return color_json;
    }

    public void setColor_json(JsonTypeBean color_json) {
        this.color_json = color_json;
    }

    public EventBean getEvent() {
        return event;
    }

    public void setEvent(EventBean event) {
        this.event = event;
    }

    public List<ViewsBean> getRight_view() {
        return right_view;
    }

    public void setRight_view(List<ViewsBean> right_view) {
        this.right_view = right_view;
    }

    public ViewsBean getCell1() {
        return cell1;
    }

    public void setCell1(ViewsBean cell1) {
        this.cell1 = cell1;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made by a caller show up in this
     * node.
     */
    public List<ViewsBean> getViews() {
        return views;
    }

    /**
     * Stores the given list by reference; later changes the caller makes to that list show through
     * this node.
     */
    public void setViews(List<ViewsBean> views) {
        this.views = views;
    }
}
