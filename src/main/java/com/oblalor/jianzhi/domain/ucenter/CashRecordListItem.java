/*
 * Mutable record for one entry of a balance history: ids for the entry, user, payment platform,
 * job and work record, the job's title and logo, the amount and resulting balance as text, numeric
 * type and status codes, and timestamps. Several numeric codes have text companions
 * (create_at_str, recode_type_str and recode_type_name, listing_status_str). The class stores
 * these independently and never derives them from the numbers. Each field has a plain getter and
 * setter with no checks.
 */
package com.oblalor.jianzhi.domain.ucenter;

public class CashRecordListItem {

    /**
     * Identifies this entry itself, apart from work_record_id and post_id, which refer to the
     * related work record and job.
     */
    private int id;
    private int user_id;
    private int account_id;                 // 支付平台id
    private String account_name;            // 提现平台名
    private int post_id;                    // 工作id
    private String logo;                    // 工作logo地址
    private String title;                   // 工作标题
    /**
     * Money values are kept as strings, so no parsing or rounding happens here; callers that
     * calculate with them must parse them first.
     */
    private String amount;                  // 金额
    private String current_balance;         // 当前余额
    /**
     * This code, listing_status and gray_status have no mapping to meanings in this class; the
     * matching text fields hold whatever was set separately.
     */
    private int record_type;                // 操作类型
    private int listing_status;             // 上下架状态
    private String remark;
    /**
     * create_at and modify_at are plain ints with no unit attached here, and create_at_str is a
     * separate string that is not computed from create_at.
     */
    private int create_at;
    private int modify_at;
    private int work_record_id;
    private String create_at_str;
    /**
     * Spelled "recode", not "record", in the field, getter and setter names alike, so callers must
     * use that spelling.
     */
    private String recode_type_str;
    private String recode_type_name;
    private String listing_status_str;
    private int gray_status;                // 灰色状态

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getAccount_id() {
        return account_id;
    }

    public void setAccount_id(int account_id) {
        this.account_id = account_id;
    }

    public String getAccount_name() {
        return account_name;
    }

    public void setAccount_name(String account_name) {
        this.account_name = account_name;
    }

    public int getPost_id() {
        return post_id;
    }

    public void setPost_id(int post_id) {
        this.post_id = post_id;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCurrent_balance() {
        return current_balance;
    }

    public void setCurrent_balance(String current_balance) {
        this.current_balance = current_balance;
    }

    public int getRecord_type() {
        return record_type;
    }

    public void setRecord_type(int record_type) {
        this.record_type = record_type;
    }

    public int getListing_status() {
        return listing_status;
    }

    public void setListing_status(int listing_status) {
        this.listing_status = listing_status;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getCreate_at() {
        return create_at;
    }

    public void setCreate_at(int create_at) {
        this.create_at = create_at;
    }

    public int getModify_at() {
        return modify_at;
    }

    public void setModify_at(int modify_at) {
        this.modify_at = modify_at;
    }

    public int getWork_record_id() {
        return work_record_id;
    }

    public void setWork_record_id(int work_record_id) {
        this.work_record_id = work_record_id;
    }

    public String getCreate_at_str() {
        return create_at_str;
    }

    public void setCreate_at_str(String create_at_str) {
        this.create_at_str = create_at_str;
    }

    public String getRecode_type_str() {
        return recode_type_str;
    }

    public void setRecode_type_str(String recode_type_str) {
        this.recode_type_str = recode_type_str;
    }

    public String getRecode_type_name() {
        return recode_type_name;
    }

    public void setRecode_type_name(String recode_type_name) {
        this.recode_type_name = recode_type_name;
    }

    public String getListing_status_str() {
        return listing_status_str;
    }

    public void setListing_status_str(String listing_status_str) {
        this.listing_status_str = listing_status_str;
    }

    public int getGray_status() {
        return gray_status;
    }

    public void setGray_status(int gray_status) {
        this.gray_status = gray_status;
    }
}
