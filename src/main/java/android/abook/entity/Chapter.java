/*
 * Serializable chapter record. Its content may be null while only the chapter list is stored.
 */
package android.abook.entity;

import java.io.Serializable;

public class Chapter implements Serializable {

	public int id;

	public int book_id;

	public String title;

	public String content;

}
