/*
 * Holds one medication record: id, uid, visit time with hours, minutes and seconds, drug name,
 * dose with unit, note, injection week days and time slots, and a mark. The two constructors fill
 * different subsets, and everything else goes through getters and setters.
 */
package com.solvelia.tyjy.pubdoc.entity;

public class MedicineReponseEntity {
    private long id;
    /**用户UID	*/
    private long uid;
    /**就诊时间	带时分秒,适应多次就诊	*/
    private String recorddate;
    /**1	//无效字段，赋值有效性？		*/
    private String type;
    /**药名	*/
    private String name;
    /**用药量	*/
    private float dose;
    /**用药量单位	例如mg等	*/
    private String unit;
    /**备注	*/
    private String note;
    /**注射时间	注射日期（星期 : 周一到周日）	*/
    private String week;
      /** 注射时间 注射时段（时, 空格分割）	*/  
    private String warntime;
    /**记录类型	*/
    private int mark;
    public MedicineReponseEntity() {
		super();
	}
    
	/**
	 * Fills the visit record fields; week and warntime stay null.
	 */
	public MedicineReponseEntity(long id, long uid, String recorddate,
			String type, String name, float dose, String unit, String note,
			int mark) {
		super();
		this.id = id;
		this.uid = uid;
		this.recorddate = recorddate;
		this.type = type;
		this.name = name;
		this.dose = dose;
		this.unit = unit;
		this.note = note;
		this.mark = mark;
	}

	/**
	 * Fills the injection schedule fields week and warntime instead; id stays 0, and recorddate
	 * and type stay null.
	 */
	public MedicineReponseEntity(long uid, String name, float dose,
			String unit, String note, String week, String warntime, int mark) {
		super();
		this.uid = uid;
		this.name = name;
		this.dose = dose;
		this.unit = unit;
		this.note = note;
		this.week = week;
		this.warntime = warntime;
		this.mark = mark;
	}

	/**
	 * mark is the only int here and is not printed by
	 * toString.
	 */
	public int getMark() {
		return mark;
	}

	public void setMark(int mark) {
		this.mark = mark;
	}

	public String getWeek() {
		return week;
	}

	public void setWeek(String week) {
		this.week = week;
	}

	/**
	 * Hours are separated by spaces, so a value such as "8 12 18" splits on spaces into three time
	 * slots.
	 */
	public String getWarntime() {
		return warntime;
	}

	public void setWarntime(String warntime) {
		this.warntime = warntime;
	}

	public long getId() {
		return id;
	}

	public long getUid() {
		return uid;
	}

	public String getRecorddate() {
		return recorddate;
	}

	public String getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	/**
	 * dose is a float and unit a separate string, so 0.5 with unit mg means 0.5 mg; the two are
	 * never combined here.
	 */
	public float getDose() {
		return dose;
	}

	public String getUnit() {
		return unit;
	}

	
	public String getNote() {
		return note;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public void setRecorddate(String recorddate) {
		this.recorddate = recorddate;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDose(float dose) {
		this.dose = dose;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	

	public void setNote(String note) {
		this.note = note;
	}

	/**
	 * Prints null for an unset week or warntime, for example after the visit-record constructor.
	 */
	@Override
	public String toString() {
		return "MedicineReponseEntity [id=" + id + ", uid=" + uid
				+ ", recorddate=" + recorddate + ", type=" + type + ", name="
				+ name + ", dose=" + dose + ", unit=" + unit + ", note=" + note
				+ ", week=" + week + ", warntime=" + warntime + "]";
	}
    
    
}
