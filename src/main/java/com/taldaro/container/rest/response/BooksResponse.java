/*
 * Book list parsed from a server reply, which can be merged with locally downloaded entries so
 * that items missing from the reply still appear.
 */
package com.taldaro.container.rest.response;

import com.google.gson.GsonBuilder;
import com.taldaro.container.data.Book;
import com.taldaro.database.DownloadEntry;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class BooksResponse extends AbsResponse {
	
	public List<Book> value;
	
	/**
	 * Matches on bid only; a null or empty list never matches.
	 */
	private boolean hasBookInResponse(List<Book> responses, DownloadEntry savedItem) {
		if (responses != null && responses.size() > 0) {
			for (Book response : responses) {
				if (response.bid.equals(savedItem.bid)) {
					return true;
				}
			}
		}
		return false;
	}
	
	public static BooksResponse valueOf(JSONObject response) throws JSONException {
		return new GsonBuilder().create()
				.fromJson(response.getJSONObject("RETURN").toString(), BooksResponse.class);
	}
	
	/**
	 * Keeps the server list first, then appends downloaded entries whose bid is absent from it.
	 * Example: books [A, B] and downloads [B, C] give [A, B, C]. Replaces value and returns this.
	 */
	public BooksResponse addDownloadedBooks(List<Book> books, List<DownloadEntry> content) {
		List<Book> newList = new ArrayList<>();

		if (books != null && books.size() > 0) {
			newList.addAll(books);
		}

		if (content != null && content.size() > 0) {
			for (DownloadEntry item : content) {
				if (hasBookInResponse(books, item)) {
					continue;
				}

				newList.add(Book.valueOf(item));
			}
		}

		this.value = newList;
		return this;
	}
}
