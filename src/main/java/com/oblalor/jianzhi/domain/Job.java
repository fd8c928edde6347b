/*
 * Job posting record. Every private field has a getter and a setter that store and return the
 * value unchanged, with no validation, parsing or derived values. Many coded values have a String
 * companion, such as job_type with job_type_str or date_start with date_start_str. Each setter
 * touches only its own field, so keeping each pair consistent is the caller's job. MainIndexData
 * carries these in its post_list. A new Job has 0 in every numeric field and null in every String
 * and list field until set.
 */
package com.oblalor.jianzhi.domain;

import java.util.ArrayList;

public class Job {
    /**
     * The id fields, like company_id and owner_id further down, are plain ints with no check that
     * they refer to anything.
     */
    private int id;
    private int user_id;
    private int city_id;
    private int company_id;
    private int listing_status;
    private String title;
    private String contract_no;
    /**
     * job_type is the numeric code and job_type_str its text, and neither setter updates the
     * other. For example, setJob_type(2) leaves job_type_str as it was.
     */
    private int job_type;
    private String job_type_str;
    private int unit_type;
    private String unit_type_str;
    /**
     * date_start and date_end are long, while create_at, modify_at and skip_at are int. The class
     * does not convert between them or check that the start comes before the end.
     */
    private long date_start;
    /**
     * The _str date fields are held separately from the long values and are never derived from
     * them.
     */
    private String date_start_str;
    private long date_end;
    private String date_end_str;
    /**
     * The four morning and afternoon times are Strings, stored as given and never parsed here.
     */
    private String am_time_start;
    private String am_time_end;
    private String pm_time_start;
    private String pm_time_end;
    private String work_time_remark;
    /**
     * hire_number is a third head-count beside hired_number and full_hire_number, and none of the
     * three is computed from another.
     */
    private int hire_number;
    /**
     * gender is an int code with gender_str as its text, under the same pairing rule as job_type.
     */
    private int gender;
    private String gender_str;
    private int salary_type;
    private String salary_type_str;
    /**
     * salary is a double paired with a separate salary_unit String. salary_ranking and
     * service_fee_percent are Strings, so any arithmetic on them needs parsing by the caller.
     */
    private double salary;
    private String salary_unit;
    private String working_hours;
    private int payment_type;
    private String payment_type_str;
    private String payment_remark;
    private String job_content;
    private String job_demand;
    /**
     * deadline is a String, unlike the long date_end, so the two are not compared here.
     */
    private String deadline;
    private String contact_person;
    private String contact_phone;
    private int create_at;
    private int modify_at;
    private String cookie_id;
    /**
     * ip is a long, and the class keeps whatever number is set.
     */
    private long ip;
    /**
     * is_prepaid and the other is_ and has_ flags are ints, not booleans, so callers compare
     * numbers and a new Job reads 0.
     */
    private int is_prepaid;
    private int ad_types;
    private int as_status;
    private String salary_ranking;
    private String service_fee_percent;
    private int owner_id;
    private int skip_at;
    private String audit_reason;
    private String subsidy;
    private int cooperation_type;
    private String image;
    private String corp_name;
    /**
     * post_tags, interview_addr_list and post_addr_list hold ArrayList references. They stay null
     * until set, and the getters return the same list, so changes made through it alter this Job.
     */
    private ArrayList<String> post_tags;
    /**
     * distance_int is an int and distance_long a String, and nothing here keeps them in step.
     */
    private int distance_int;
    private String distance_long;
    private String post_area;
    private int has_subsidy;
    private int post_addr_key;
    /**
     * 宣讲会地点
     */
    private ArrayList<InterviewAddr> interview_addr_list;
    /**
     * Holds JobAddr entries, a different element type from interview_addr_list.
     */
    private ArrayList<JobAddr> post_addr_list;
    private int addr_id;
    private int support_invite;
    /**
     * 已经入职人数
     */
    private int hired_number;
    /**
     * 满员上限人数
     */
    private int full_hire_number;
    /**
     * is_full is stored on its own. With hired_number 5 and full_hire_number 5, is_full still
     * reads whatever was last set, or 0 if it was never set.
     */
    private int is_full;
    private int is_activity_end;
    private int apply_status;
    private String apply_status_str;

    private String modify_at_str;//修改时间

    /**
     * All accessors follow one shape: the getter returns the field and the setter assigns its
     * argument, with no null or range checks.
     */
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

    public int getCity_id() {
        return city_id;
    }

    public void setCity_id(int city_id) {
        this.city_id = city_id;
    }

    public int getCompany_id() {
        return company_id;
    }

    public void setCompany_id(int company_id) {
        this.company_id = company_id;
    }

    public int getListing_status() {
        return listing_status;
    }

    public void setListing_status(int listing_status) {
        this.listing_status = listing_status;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContract_no() {
        return contract_no;
    }

    public void setContract_no(String contract_no) {
        this.contract_no = contract_no;
    }

    public int getJob_type() {
        return job_type;
    }

    public void setJob_type(int job_type) {
        this.job_type = job_type;
    }

    public int getUnit_type() {
        return unit_type;
    }

    public void setUnit_type(int unit_type) {
        this.unit_type = unit_type;
    }

    /**
     * Returns the raw long; the matching text is in date_start_str.
     */
    public long getDate_start() {
        return date_start;
    }

    public void setDate_start(long date_start) {
        this.date_start = date_start;
    }

    public long getDate_end() {
        return date_end;
    }

    public void setDate_end(long date_end) {
        this.date_end = date_end;
    }

    public String getAm_time_start() {
        return am_time_start;
    }

    public void setAm_time_start(String am_time_start) {
        this.am_time_start = am_time_start;
    }

    public String getAm_time_end() {
        return am_time_end;
    }

    public void setAm_time_end(String am_time_end) {
        this.am_time_end = am_time_end;
    }

    public String getPm_time_start() {
        return pm_time_start;
    }

    public void setPm_time_start(String pm_time_start) {
        this.pm_time_start = pm_time_start;
    }

    public String getPm_time_end() {
        return pm_time_end;
    }

    public void setPm_time_end(String pm_time_end) {
        this.pm_time_end = pm_time_end;
    }

    public String getWork_time_remark() {
        return work_time_remark;
    }

    public void setWork_time_remark(String work_time_remark) {
        this.work_time_remark = work_time_remark;
    }

    public int getHire_number() {
        return hire_number;
    }

    public void setHire_number(int hire_number) {
        this.hire_number = hire_number;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getSalary_type() {
        return salary_type;
    }

    public void setSalary_type(int salary_type) {
        this.salary_type = salary_type;
    }

    /**
     * Returns the double unchanged, with no rounding; the unit is held in salary_unit.
     */
    public double getSalary() {
        return salary;
    }

    public void setSalary(double salary) {
        this.salary = salary;
    }

    public String getSalary_unit() {
        return salary_unit;
    }

    public void setSalary_unit(String salary_unit) {
        this.salary_unit = salary_unit;
    }

    public String getWorking_hours() {
        return working_hours;
    }

    public void setWorking_hours(String working_hours) {
        this.working_hours = working_hours;
    }

    public int getPayment_type() {
        return payment_type;
    }

    public void setPayment_type(int payment_type) {
        this.payment_type = payment_type;
    }

    public String getPayment_remark() {
        return payment_remark;
    }

    public void setPayment_remark(String payment_remark) {
        this.payment_remark = payment_remark;
    }

    public String getJob_content() {
        return job_content;
    }

    public void setJob_content(String job_content) {
        this.job_content = job_content;
    }

    public String getJob_demand() {
        return job_demand;
    }

    public void setJob_demand(String job_demand) {
        this.job_demand = job_demand;
    }

    public String getDeadline() {
        return deadline;
    }

    public void setDeadline(String deadline) {
        this.deadline = deadline;
    }

    public String getContact_person() {
        return contact_person;
    }

    public void setContact_person(String contact_person) {
        this.contact_person = contact_person;
    }

    public String getContact_phone() {
        return contact_phone;
    }

    public void setContact_phone(String contact_phone) {
        this.contact_phone = contact_phone;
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

    public String getCookie_id() {
        return cookie_id;
    }

    public void setCookie_id(String cookie_id) {
        this.cookie_id = cookie_id;
    }

    public long getIp() {
        return ip;
    }

    public void setIp(long ip) {
        this.ip = ip;
    }

    public int getIs_prepaid() {
        return is_prepaid;
    }

    public void setIs_prepaid(int is_prepaid) {
        this.is_prepaid = is_prepaid;
    }

    public int getAd_types() {
        return ad_types;
    }

    public void setAd_types(int ad_types) {
        this.ad_types = ad_types;
    }

    public int getAs_status() {
        return as_status;
    }

    public void setAs_status(int as_status) {
        this.as_status = as_status;
    }

    public String getSalary_ranking() {
        return salary_ranking;
    }

    public void setSalary_ranking(String salary_ranking) {
        this.salary_ranking = salary_ranking;
    }

    public String getService_fee_percent() {
        return service_fee_percent;
    }

    public void setService_fee_percent(String service_fee_percent) {
        this.service_fee_percent = service_fee_percent;
    }

    public int getOwner_id() {
        return owner_id;
    }

    public void setOwner_id(int owner_id) {
        this.owner_id = owner_id;
    }

    public int getSkip_at() {
        return skip_at;
    }

    public void setSkip_at(int skip_at) {
        this.skip_at = skip_at;
    }

    public String getAudit_reason() {
        return audit_reason;
    }

    public void setAudit_reason(String audit_reason) {
        this.audit_reason = audit_reason;
    }

    public String getSubsidy() {
        return subsidy;
    }

    public void setSubsidy(String subsidy) {
        this.subsidy = subsidy;
    }

    /**
     * cooperation_type and the other int codes without a _str partner have no text form in this
     * class.
     */
    public int getCooperation_type() {
        return cooperation_type;
    }

    public void setCooperation_type(int cooperation_type) {
        this.cooperation_type = cooperation_type;
    }

    /**
     * image is a String value, and nothing here loads or checks it.
     */
    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getCorp_name() {
        return corp_name;
    }

    public void setCorp_name(String corp_name) {
        this.corp_name = corp_name;
    }

    /**
     * Text partner of salary_type; setSalary_type leaves it unchanged.
     */
    public String getSalary_type_str() {
        return salary_type_str;
    }

    public void setSalary_type_str(String salary_type_str) {
        this.salary_type_str = salary_type_str;
    }

    public String getJob_type_str() {
        return job_type_str;
    }

    public void setJob_type_str(String job_type_str) {
        this.job_type_str = job_type_str;
    }

    /**
     * Text partner of payment_type, set independently.
     */
    public String getPayment_type_str() {
        return payment_type_str;
    }

    public void setPayment_type_str(String payment_type_str) {
        this.payment_type_str = payment_type_str;
    }

    /**
     * Text partner of unit_type, set independently.
     */
    public String getUnit_type_str() {
        return unit_type_str;
    }

    public void setUnit_type_str(String unit_type_str) {
        this.unit_type_str = unit_type_str;
    }

    public ArrayList<String> getPost_tags() {
        return post_tags;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes the caller makes show up here.
     */
    public void setPost_tags(ArrayList<String> post_tags) {
        this.post_tags = post_tags;
    }

    public String getGender_str() {
        return gender_str;
    }

    public void setGender_str(String gender_str) {
        this.gender_str = gender_str;
    }

    public String getPost_area() {
        return post_area;
    }

    public void setPost_area(String post_area) {
        this.post_area = post_area;
    }

    public int getDistance_int() {
        return distance_int;
    }

    public void setDistance_int(int distance_int) {
        this.distance_int = distance_int;
    }

    public String getDistance_long() {
        return distance_long;
    }

    public void setDistance_long(String distance_long) {
        this.distance_long = distance_long;
    }

    /**
     * post_addr_key and addr_id are separate ints, and the class does not look either one up in
     * post_addr_list.
     */
    public int getPost_addr_key() {
        return post_addr_key;
    }

    public void setPost_addr_key(int post_addr_key) {
        this.post_addr_key = post_addr_key;
    }

    public int getAddr_id() {
        return addr_id;
    }

    public void setAddr_id(int addr_id) {
        this.addr_id = addr_id;
    }

    public ArrayList<InterviewAddr> getInterview_addr_list() {
        return interview_addr_list;
    }

    /**
     * Like setPost_tags, this keeps the list reference, so passing null clears it.
     */
    public void setInterview_addr_list(
            ArrayList<InterviewAddr> interview_addr_list) {
        this.interview_addr_list = interview_addr_list;
    }

    public ArrayList<JobAddr> getPost_addr_list() {
        return post_addr_list;
    }

    public void setPost_addr_list(ArrayList<JobAddr> post_addr_list) {
        this.post_addr_list = post_addr_list;
    }

    public int getSupport_invite() {
        return support_invite;
    }

    public void setSupport_invite(int support_invite) {
        this.support_invite = support_invite;
    }

    public int getHas_subsidy() {
        return has_subsidy;
    }

    public void setHas_subsidy(int has_subsidy) {
        this.has_subsidy = has_subsidy;
    }

    public int getHired_number() {
        return hired_number;
    }

    public void setHired_number(int hired_number) {
        this.hired_number = hired_number;
    }

    /**
     * Returns the upper limit as set; nothing compares it with hired_number.
     */
    public int getFull_hire_number() {
        return full_hire_number;
    }

    public void setFull_hire_number(int full_hire_number) {
        this.full_hire_number = full_hire_number;
    }

    public int getIs_full() {
        return is_full;
    }

    /**
     * Setting this does not change hired_number or full_hire_number.
     */
    public void setIs_full(int is_full) {
        this.is_full = is_full;
    }

    public int getIs_activity_end() {
        return is_activity_end;
    }

    public void setIs_activity_end(int is_activity_end) {
        this.is_activity_end = is_activity_end;
    }

    /**
     * apply_status pairs with apply_status_str under the same rule: each setter changes only its
     * own field.
     */
    public int getApply_status() {
        return apply_status;
    }

    public void setApply_status(int apply_status) {
        this.apply_status = apply_status;
    }

    public String getApply_status_str() {
        return apply_status_str;
    }

    public void setApply_status_str(String apply_status_str) {
        this.apply_status_str = apply_status_str;
    }

    /**
     * Text form of the modification time, kept apart from the int modify_at.
     */
    public String getModify_at_str() {
        return modify_at_str;
    }

    public void setModify_at_str(String modify_at_str) {
        this.modify_at_str = modify_at_str;
    }

    /**
     * Text form of date_end; setDate_end does not refresh it.
     */
    public String getDate_end_str() {
        return date_end_str;
    }

    public void setDate_end_str(String date_end_str) {
        this.date_end_str = date_end_str;
    }

    public String getDate_start_str() {
        return date_start_str;
    }

    public void setDate_start_str(String date_start_str) {
        this.date_start_str = date_start_str;
    }
}
