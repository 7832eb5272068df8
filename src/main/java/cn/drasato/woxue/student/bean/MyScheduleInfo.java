/*
 * One day of the timetable: a date and weekday string plus that day's lessons. Each lesson gives a
 * class, teacher, address and start and end time.
 */
package cn.drasato.woxue.student.bean;

import java.util.List;

/**
 * 课程表中的一天 (student/lessons 的元素): 日期、星期和当天的课
 */
public class MyScheduleInfo {
	private String date;
	private String week;
	/**
	 * Null until filled. Lesson is a static nested class, so its entries need no enclosing
	 * MyScheduleInfo.
	 */
	private List<Lesson> lessons;

	public String getDate() {
		return date;
	}

	public String getWeek() {
		return week;
	}

	public List<Lesson> getLessons() {
		return lessons;
	}

	/**
	 * 一节课
	 */
	public static class Lesson {
		private String className;
		private String teacherName;
		private String address;
		/**
		 * Start and end times are raw strings, and no parsing or ordering happens here.
		 */
		private String startTime;
		private String endTime;

		public String getClassName() {
			return className;
		}

		public String getTeacherName() {
			return teacherName;
		}

		public String getAddress() {
			return address;
		}

		public String getStartTime() {
			return startTime;
		}

		public String getEndTime() {
			return endTime;
		}
	}
}
