/*
 * Event object carrying a WREvent, a parameter list and a lastId number. The field initializer
 * gives every instance an empty list, which the one- and two-object constructors replace with a
 * list sized to their arguments. Because of that, getParams returns a list even when no objects
 * were passed.
 */
package com.pelmevex.zozo.event;

import java.util.ArrayList;
import java.util.List;

/**
 * 成员工作事件
 *
 */
public class WorkReportEvent {

    /**
     * 行为
     */
    public WREvent wrEvent;

    /**
     * 列表
     */
    public List<Object> objectList = new ArrayList<>();

    public int lastId = 0;


    public static enum WREvent {
        WRE_DATACHANGED, WRE_NEEDWEBUPDATE, WRE_NEEDWEBUPDATEMORE, WRE_MEMBER, WRE_CLOSERED
    }

    /**
     * An int argument selects this overload rather than the Object one, because an exact primitive
     * match is preferred over boxing. For example, new WorkReportEvent(e, 5) sets lastId to 5 and
     * leaves the list empty.
     */
    public WorkReportEvent(WREvent wrEvent, int lastId) {
        super();
        this.wrEvent = wrEvent;
        this.lastId = lastId;
    }

    public WorkReportEvent(WREvent wrEvent) {
        super();
        this.wrEvent = wrEvent;
    }

    public WorkReportEvent(WREvent wrEvent, Object obj) {
        super();
        this.wrEvent = wrEvent;
        this.objectList = new ArrayList<>(1);
        this.objectList.add(obj);
    }

    public WorkReportEvent(WREvent wrEvent, Object obj1, Object obj2) {
        super();
        this.wrEvent = wrEvent;
        this.objectList = new ArrayList<>(2);
        this.objectList.add(obj1);
        this.objectList.add(obj2);
    }

    public WREvent getEvent() {
        return wrEvent;
    }

    public void setEvent(WREvent wrEvent) {
        this.wrEvent = wrEvent;
    }

    public void addParams(Object obj) {
        if (this.objectList == null) {
            this.objectList = new ArrayList<>(1);
        }
        this.objectList.add(obj);
    }

    public List<Object> getParams() {
        return this.objectList;
    }
}
