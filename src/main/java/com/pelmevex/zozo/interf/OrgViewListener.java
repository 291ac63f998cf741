package com.pelmevex.zozo.interf;

import com.pelmevex.zozo.comdb.entity.TDepart;
import com.pelmevex.zozo.comdb.entity.TStaff;

/**
 * Row callbacks of the organisation lists (departments and staff).
 */
public interface OrgViewListener {

    void onDepartPressed(TDepart dp);

    void onDepartLongPressed(TDepart dp);

    void onDepartSelected(TDepart dp, boolean selected);

    void onStaffPressed(TStaff ts);

    void onStaffLongPressed(TStaff ts);
}
