/*
 * The options for course search: lists of grades, subjects, city areas and seasons, with a default
 * code for grade, subject and season.
 */
package cn.drasato.woxue.student.bean;

import java.util.List;

/**
 * 搜课条件 (1/student/classes/search_condition)
 */
public class SearchCondition {
	private List<GradesEntitiy> grades;
	/**
	 * Default codes are plain strings, and nothing here checks that they match a code in the
	 * matching list.
	 */
	private String defaultGradeCode;
	private List<SubjectsEntity> subjects;
	private String defaultSubjectCode;
	/**
	 * City areas have no default-code field, unlike grades, subjects and quarters.
	 */
	private List<CityAreasEntity> cityAreas;
	private List<QuartersEntity> quarters;
	private String defaultQuarterCode;

	public List<GradesEntitiy> getGrades() {
		return grades;
	}

	public String getDefaultGradeCode() {
		return defaultGradeCode;
	}

	public List<SubjectsEntity> getSubjects() {
		return subjects;
	}

	public String getDefaultSubjectCode() {
		return defaultSubjectCode;
	}

	public List<CityAreasEntity> getCityAreas() {
		return cityAreas;
	}

	public List<QuartersEntity> getQuarters() {
		return quarters;
	}

	public String getDefaultQuarterCode() {
		return defaultQuarterCode;
	}
}
