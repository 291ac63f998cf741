package com.pelmevex.zozo.interf;

/**
 * Click on a crumb of the department path (G5_BreadAdapter); fid is that department's id.
 */
public interface OrgBreadListener {

    void breadNav2Depart(int fid);
}
