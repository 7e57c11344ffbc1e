/*
 * Builds and parses S3 keys for book archives laid out as syrefen/<key>/android/<key>_<grade>.zip
 * and for covers as syrefen/cover/<key>_cover_small.jpg. Grades travel as numbers or labels
 * through BookGrade, and both lookups fall back to FREE for unknown input.
 */
package com.melraro.android.syrefen.lib.network.s3;

public class S3Utils {
	
	public static String getS3ObjectKeyFileName(String s3ObjetKey) {
		// "a/b/c.zip" gives "c.zip"; a key without "/" comes back whole, because -1 + 1 is 0.
		int index = s3ObjetKey.lastIndexOf("/");
		return s3ObjetKey.substring(index + 1);
	}
	
	/**
	 * "syrefen/abc/android/abc_free.zip" gives "abc". A name without "_" makes substring(0, -1)
	 * throw.
	 */
	public static String getContentKey(String zipS3ObjectKey) {
		int folderIndex = zipS3ObjectKey.lastIndexOf("/");
		String fileName = zipS3ObjectKey.substring(folderIndex + 1);
		int gradeIndex = fileName.lastIndexOf("_");
		return fileName.substring(0, gradeIndex);
	}

	public static String getContentKeyFromCover(String coverS3ObjectKey) {
		int folderIndex = coverS3ObjectKey.lastIndexOf("/");
		String fileName = coverS3ObjectKey.substring(folderIndex + 1);
		// Cover names are "abc_cover_small.jpg", so this cuts before the last "_cover_small".
		int suffixIndex = fileName.lastIndexOf("_cover_small");
		// If "_cover_small" is absent, the index is -1 and substring throws.
		return fileName.substring(0, suffixIndex);
	}

	public static int getGrade(String zipS3ObjectKey) {
		int folderIndex = zipS3ObjectKey.lastIndexOf("/");
		String fileName = zipS3ObjectKey.substring(folderIndex + 1);

		int gradeIndex = fileName.lastIndexOf("_");
		// "syrefen/abc/android/abc_standard.zip" yields "standard" and so returns 2; an unknown
		// label returns 0.
		String grade = fileName.substring(gradeIndex + 1).replace(".zip", "");
		BookGrade bookGrade = BookGrade.getBookGrade(grade);
		return bookGrade.getValue();
	}

	public static String getCoverS3OjectKey(String zipS3ObjectKey) {
		String contentKey = getContentKey(zipS3ObjectKey);
		// "syrefen/abc/android/abc_free.zip" gives "syrefen/cover/abc_cover_small.jpg".
		return "syrefen/cover/" + contentKey + "_cover_small.jpg";
	}

	public static String getZipS3OjectKey(String contentKey, int grade) {
		BookGrade bookGrade = BookGrade.getBookGrade(grade);
		String strGrade = bookGrade.getLabel();


		// ("abc", 2) gives "syrefen/abc/android/abc_standard.zip"; unknown grades use "free".
		return "syrefen/" + contentKey + "/android/" + contentKey + "_" + strGrade + ".zip";
	}

	public enum BookGrade {

		FREE(0, "free"),
		BROWSING(1, "browsing"),
		STANDARD(2, "standard"),
		LINK(-1, "link");

		// Enum型のフィールド
		private int value;
		private String label;

		private BookGrade(int value, String label) {
			this.value = value;
			this.label = label;
		}

		public int getValue() {
			return this.value;
		}

		public String getLabel() {
			return this.label;
		}

		public static BookGrade getBookGrade(int number) {
			BookGrade ret;

			// -1 gives LINK, and any number outside -1 to 2, such as 5, gives FREE.
			switch (number) {
			case -1:
				ret = LINK; 
				break;
			case 0: 
				ret = FREE; 
				break;
			case 1: 
				ret = BROWSING; 
				break;
			case 2: 
				ret = STANDARD; 
				break;
			default: 
				ret = FREE; 
				break;
			}

			return ret;
		}

		/**
		 * 権限取得
		 */
		public static BookGrade getBookGrade(String label) {

			BookGrade gradeType = FREE;

			// The constant's label is the receiver of equals, so a null label yields FREE without
			// an exception; "free" also falls through to the FREE default.
			if (STANDARD.getLabel().equals(label) == true) {
				gradeType = STANDARD;
			} else if (LINK.getLabel().equals(label) == true) {
				gradeType = LINK;
			} else if (BROWSING.getLabel().equals(label) == true) {
				gradeType = BROWSING;
			}

			return gradeType;
		}
	}
}
