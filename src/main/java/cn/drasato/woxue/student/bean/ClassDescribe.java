/*
 * Plain holder of a class's stored details, with a getter and setter per field and no logic. Every
 * value is kept as a String, including counts, fee, dates and coordinates, so any number or date
 * parsing happens in the caller. A row is tied to a class by classCode and to a user by userId.
 */
package cn.drasato.woxue.student.bean;

/**
 * 本地保存的班级信息 (表 ClassDescribe)
 */
public class ClassDescribe {
	private String classCode;
	private String className;
	private String schoolName;
	private String classType;
	/**
	 * Lesson totals and finished lessons are text, not ints.
	 */
	private String lessonCount;
	private String classStartDate;
	private String lessonFinished;
	private String classSprintTime;
	/**
	 * The maximum and normal student counts are separate texts; comparing them needs parsing
	 * first.
	 */
	private String studentMaxCount;
	private String studentNormalCount;
	private String fee;
	private String classEndDate;
	private String classAddress;
	/**
	 * Coordinates are held as text; any map or distance use has to parse them.
	 */
	private String longitude;
	private String latitude;
	private String classStatus;
	/**
	 * Row number as received, kept as text like the rest.
	 */
	private String rownum;
	private String xdfSchoolId;
	private String teacherCode;
	/**
	 * Owner of the stored row.
	 */
	private String userId;

	public String getClassCode() {
		return classCode;
	}

	public void setClassCode(String classCode) {
		this.classCode = classCode;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getClassType() {
		return classType;
	}

	public void setClassType(String classType) {
		this.classType = classType;
	}

	public String getLessonCount() {
		return lessonCount;
	}

	public void setLessonCount(String lessonCount) {
		this.lessonCount = lessonCount;
	}

	public String getClassStartDate() {
		return classStartDate;
	}

	public void setClassStartDate(String classStartDate) {
		this.classStartDate = classStartDate;
	}

	public String getLessonFinished() {
		return lessonFinished;
	}

	public void setLessonFinished(String lessonFinished) {
		this.lessonFinished = lessonFinished;
	}

	public String getClassSprintTime() {
		return classSprintTime;
	}

	public void setClassSprintTime(String classSprintTime) {
		this.classSprintTime = classSprintTime;
	}

	public String getStudentMaxCount() {
		return studentMaxCount;
	}

	public void setStudentMaxCount(String studentMaxCount) {
		this.studentMaxCount = studentMaxCount;
	}

	public String getStudentNormalCount() {
		return studentNormalCount;
	}

	public void setStudentNormalCount(String studentNormalCount) {
		this.studentNormalCount = studentNormalCount;
	}

	public String getFee() {
		return fee;
	}

	public void setFee(String fee) {
		this.fee = fee;
	}

	public String getClassEndDate() {
		return classEndDate;
	}

	public void setClassEndDate(String classEndDate) {
		this.classEndDate = classEndDate;
	}

	public String getClassAddress() {
		return classAddress;
	}

	public void setClassAddress(String classAddress) {
		this.classAddress = classAddress;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getClassStatus() {
		return classStatus;
	}

	public void setClassStatus(String classStatus) {
		this.classStatus = classStatus;
	}

	public String getRownum() {
		return rownum;
	}

	public void setRownum(String rownum) {
		this.rownum = rownum;
	}

	public String getXdfSchoolId() {
		return xdfSchoolId;
	}

	public void setXdfSchoolId(String xdfSchoolId) {
		this.xdfSchoolId = xdfSchoolId;
	}

	public String getTeacherCode() {
		return teacherCode;
	}

	public void setTeacherCode(String teacherCode) {
		this.teacherCode = teacherCode;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
