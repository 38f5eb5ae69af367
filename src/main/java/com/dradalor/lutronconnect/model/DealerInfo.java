package com.dradalor.lutronconnect.model;

import com.dradalor.lutronconnect.dao.helper.ProjectDaoHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * Contact details of the dealer who installed the system, read from the project XML's
 * DealerInformation element. Stored in its own table; the project refers to it by row id.
 */
public class DealerInfo {
    /**
     * Null until the row is first written; insert then fills it in.
     */
    private Long id;
    private String dealerName;
    private String webSite;
    private String email;
    private String cellNumber;
    private String phoneNumber;

    public DealerInfo() {
    }

    /** Loader constructor, in the column order of DealerInfoDao. */
    public DealerInfo(Long id, String dealerName, String webSite, String email, String cellNumber, String phoneNumber) {
        this.id = id;
        this.dealerName = dealerName;
        this.webSite = webSite;
        this.email = email;
        this.cellNumber = cellNumber;
        this.phoneNumber = phoneNumber;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDealerName() {
        return dealerName;
    }

    public void setDealerName(String dealerName) {
        this.dealerName = dealerName;
    }

    public String getWebSite() {
        return webSite;
    }

    public void setWebSite(String webSite) {
        this.webSite = webSite;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCellNumber() {
        return cellNumber;
    }

    public void setCellNumber(String cellNumber) {
        this.cellNumber = cellNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * True when the dealer left no way to be reached: web site, email, cell and phone number are
     * all empty. The help screen then leaves out the dealer section.
     */
    public boolean areMandatoryFieldsEmpty() {
        // isEmpty counts only null and "" as empty, so a field holding just spaces counts as
        // filled. The dealer name is not checked, so a name on its own still reads as empty.
        return StringUtils.isEmpty(webSite)
                && StringUtils.isEmpty(email)
                && StringUtils.isEmpty(cellNumber)
                && StringUtils.isEmpty(phoneNumber);
    }

    /**
     * Writes the row (a new one when id is null, else the row with that id); the DAO then sets id
     * to the row id, which the project stores as its dealer info key.
     */
    public void insert() {
        // insertOrReplace rewrites the whole row for an existing id, so any field that is null
        // here also clears the stored value.
        ProjectDaoHelper.getInstance().getDaoSession().getDealerInfoDao().insertOrReplace(this);
    }
}
