/*
 * Merges lists, splits and joins text blocks on a triple newline, and serializes a list to JSON
 * with Gson.
 */
package com.taldaro.util;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class TextListUtils {

  public static final String SEPARATOR = "\n\n\n";

  /**
   * Keeps all of list1, duplicates included, then adds each list2 item not already present by
   * equals: [a, b] and [b, c] give [a, b, c].
   */
  public static <E> ArrayList<Object> union(ArrayList<? extends E> list1, ArrayList<Object> list2) {
    ArrayList<Object> itemList = new ArrayList<>(list1);
    for (Object item : list2) {
      if (!itemList.contains(item)) {
        itemList.add(item);
      }
    }
    return itemList;
  }

  @SafeVarargs
  public static <E> ArrayList<E> concatLists(ArrayList<? extends E> ... lists) {
    ArrayList<E> aggregate = new ArrayList<>();
    for (ArrayList<? extends E> list : lists) {
      aggregate.addAll(list);
    }
    return aggregate;
  }

  public static Queue<String> splitLines(String text) {
    return split(text, SEPARATOR);
  }

  private static Queue<String> split(String text, String delimiter) {
    // Null or empty text returns null, not an empty queue.
    if (text != null && !text.equals("")) {
      // String.split takes a regex and drops trailing empty pieces: "a\n\n\nb\n\n\n" gives [a, b].
      String[] split = text.split(delimiter);
      return new LinkedList<>(Arrays.asList(split));
    }
    return null;
  }

  public static String joinLines(Queue<String> lines) {
    return join(lines, SEPARATOR);
  }

  private static String join(Queue<String> lines, String delimiter) {
    if (lines == null || lines.size() == 0) {
      return "";
    }
    Iterator<String> iter = lines.iterator();
    StringBuilder line = new StringBuilder();
    // The separator goes only between items: [a, b] gives "a\n\n\nb".
    while (iter.hasNext()) {
      line.append(iter.next());
      if (iter.hasNext()) {
        line.append(delimiter);
      }
    }
    return line.toString();
  }

  public static String toJson(List<?> group) {
    Type listType = new TypeToken<ArrayList<?>>(){}.getType();
    return new com.google.gson.GsonBuilder().create().toJson(group, listType);
  }
}
