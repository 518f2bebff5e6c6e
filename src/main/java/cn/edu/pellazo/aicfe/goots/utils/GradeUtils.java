/*
 * Maps grade identifiers, either "K1" to "K12" codes or Chinese grade names, to a school-stage
 * type, a Chinese numeral, or a canonical display name. getGradeLabel joins the numerals of a list
 * into one label and uses the stage of the first entry to choose the prefix or suffix. A null
 * grade makes any of the switches throw a NullPointerException.
 */
package cn.edu.pellazo.aicfe.goots.utils;

import android.text.TextUtils;

import java.util.List;

public class GradeUtils {

	/**
	 * 年级类型
	 */
	public static int getGradeType(String grade) {
		// Grades 1 to 6 give 0, grades 7 to 9 give 1, and grades 10 to 12 give 2. Any unlisted
		// string, including "初一" to "初三", falls through to 1.
		switch (grade) {
		case "K1":
		case "一年级":
		case "K2":
		case "二年级":
		case "K3":
		case "三年级":
		case "K4":
		case "四年级":
		case "K5":
		case "五年级":
		case "K6":
		case "六年级":
			return 0;
		case "K7":
		case "七年级":
		case "K8":
		case "八年级":
		case "K9":
		case "九年级":
			return 1;
		case "K10":
		case "十年级":
		case "高一":
		case "K11":
		case "十一年级":
		case "高二":
		case "K12":
		case "十二年级":
		case "高三":
			return 2;

		}

		return 1;
	}

	public static String getGradeNumeral(String grade) {

		switch (grade) {
		case "K1":
		case "一年级":
			return "一";
		case "K2":
		case "二年级":
			return "二";
		case "K3":
		case "三年级":
			return "三";
		case "K4":
		case "四年级":
			return "四";
		case "K5":
		case "五年级":
			return "五";
		case "K6":
		case "六年级":
			return "六";
		case "K7":
		case "七年级":
		case "初一":
			return "七";
		case "K8":
		case "八年级":
		case "初二":
			return "八";
		case "K9":
		case "九年级":
		case "初三":
			return "九";
		// Senior grades restart the count, so K10 gives "一" just like K1, and only the stage type
		// tells them apart.
		case "K10":
		case "十年级":
		case "高一":
			return "一";
		case "K11":
		case "十一年级":
		case "高二":
			return "二";
		case "K12":
		case "十二年级":
		case "高三":
			return "三";

		}

		return "";
	}

	/**
	 * 年级标签
	 */
	public static String getGradeLabel(List<String> grades) {
		if (grades != null && grades.size() > 0) {
			
			StringBuilder sb = new StringBuilder();
			
			// Numerals are joined with "/". An unknown grade contributes "", and while the builder
			// is still empty the next numeral is appended without a slash.
			for(int i=0; i<grades.size(); i++){
				String n = GradeUtils.getGradeNumeral(grades.get(i));
				if(TextUtils.isEmpty(sb.toString())){
					sb.append(n);
				}else{
					sb.append("/");
					sb.append(n);
				}
			}
			
			// Only the first grade decides the format: ["K10","K11"] gives "高一/二", while
			// ["K7","K8"] gives "七/八年级".
			if (GradeUtils.getGradeType(grades.get(0)) == 2) {
				return "高"+sb.toString();
			}

			sb.append("年级");
			
			return sb.toString();
		}

		return "";
	}

	/**
	 * 根据grade_id获取年级
	 */
	public static String getGradeName(String grade) {

		// Normalizes codes and alternative names to one display form; senior grades come out as
		// "高一" to "高三", and unknown input gives "".
		switch (grade) {
		case "K1":
		case "一年级":
			return "一年级";
		case "K2":
		case "二年级":
			return "二年级";
		case "K3":
		case "三年级":
			return "三年级";
		case "K4":
		case "四年级":
			return "四年级";
		case "K5":
		case "五年级":
			return "五年级";
		case "K6":
		case "六年级":
			return "六年级";
		case "K7":
		case "七年级":
		case "初一":
			return "七年级";
		case "K8":
		case "八年级":
		case "初二":
			return "八年级";
		case "K9":
		case "九年级":
		case "初三":
			return "九年级";
		case "K10":
		case "十年级":
		case "高一":
			return "高一";
		case "K11":
		case "十一年级":
		case "高二":
			return "高二";
		case "K12":
		case "十二年级":
		case "高三":
			return "高三";
		}

		return "";
	}

}
