/*
 * Wraps one candidate chapter heading with its line number and position, reads the numeral before
 * 章 or 回 into num and the character after it into keyNext, and lets callers test whether it looks
 * like a real heading and whether two headings are consecutive. of() trims the text, runs toNum()
 * and then trimSome(); ofNumeric() skips toNum(), so num stays null and isOk() and isNext() return
 * false for it.
 */
package com.prilevo.chapter.builder;

public class Cpt {
    public boolean real = true;
    public String chapter, oldChapter, num, keyNext;
    public int lineNo;
    public long index;
    public boolean isNumeric;
    boolean isTest=false;

    public Cpt toReal() {
        real = true;
        return this;
    }

    public Cpt toNotReal() {
        real = false;
        return this;
    }

    @Override
    public String toString() {
        return (real ? " " : "假") + "\t" + chapter + "\t" + lineNo + "\t" + index;
    }

    public boolean isNext(Cpt another) {
        return num != null && another.num != null ? isNext(num, another.num) : false;
    }

    public boolean isOk() {
        return isOkPre() && isOkNext();
    }

    public boolean isOk_L1() {
        return isOkPre();
    }

    /**
     * keyNext passes when it is a single whitespace, full-width space, 】 or ： character, or empty
     * because the title ends right at the marker.
     */
    public boolean isOkNext() {
        return keyNext != null && (keyNext.matches("[\\s　】：]") || keyNext.length()==0);
    }

    /**
     * Passes only when the character before the marker is one Arabic digit or one simple or formal
     * Chinese numeral, e.g. 二 taken from 第十二章.
     */
    public boolean isOkPre() {
        return num != null && num.matches("[\\d一二三四五六七八九十百千零壹贰叁肆伍陆柒捌玖拾佰仟]");
    }

    public boolean isSame(Cpt another) {
        return chapter == null ? false : chapter.equals(another.chapter);
    }
    @Override
    public boolean equals(Object obj) {
        return isSame((Cpt) obj);
    }

    @Override
    public int hashCode() {
        return chapter.replaceAll("[\\s]", "").hashCode();
    }

    /**
     * Cuts a bracketed suffix only when it spans more than four characters including the brackets
     * and does not start the title: 第一章（求推荐票） has left=3 and length 9, 9-3=6>4, giving 第一章, while
     * 第一章（上） gives 6-3=3 and is kept. Only the first bracket type the title ends with is examined.
     */
    public void trimSome() {
        String[] brackets_left = {"【", "（", "[", "("};
        String[] brackets_right = {"】", "）", "]", ")"};
        for (int i = 0; i < brackets_left.length; i++) {
            if (chapter.endsWith(brackets_right[i])) {
                int left = chapter.lastIndexOf(brackets_left[i]);
                if (left > 0 && chapter.length() - left > 4)
                    chapter = chapter.substring(0, left);
                break;
            }
        }
    }

    /**
     * True when nextNum is the numeral after preNum, treating 九 followed by 十, 百, 千 or 万, and any
     * of those followed by 一, as consecutive; any nextNum of 一 also passes.
     */
    private final static boolean isNext(String preNum, String nextNum) {
        return preNum.equals("一") && nextNum.equals("二") ||
                preNum.equals("二") && nextNum.equals("三") ||
                preNum.equals("三") && nextNum.equals("四") ||
                preNum.equals("四") && nextNum.equals("五") ||
                preNum.equals("五") && nextNum.equals("六") ||
                preNum.equals("六") && nextNum.equals("七") ||
                preNum.equals("七") && nextNum.equals("八") ||
                preNum.equals("八") && nextNum.equals("九") ||
                preNum.equals("九") && (nextNum.equals("十") || nextNum.equals("百") || nextNum.equals("千") || nextNum.equals("万")) ||
                (preNum.equals("十") || preNum.equals("百") || preNum.equals("千") || preNum.equals("万")) && nextNum.equals("一") ||
                nextNum.equals("一");
    }

    /**
     * If 章 is missing or is the first character, 回 is tried. For 第十二章 开端, key=3, num=二 and keyNext
     * is the space; a title ending in either marker gets an empty keyNext so isOkNext() still
     * passes.
     */
    public Cpt toNum() {
        if (chapter.length() > 1) {
            int key = chapter.indexOf("章");
            if (key <= 0) {
                key = chapter.indexOf("回");
            }
            if (key >= 1) {
                num = chapter.substring(key - 1, key);
                if (key + 2 <= chapter.length()) {
                    keyNext = chapter.substring(key + 1, key + 2);
                }
                if (chapter.endsWith("章") || chapter.endsWith("回")) {
                    keyNext = "";
                }
            }
        }

        return this;
    }

    public final static Cpt of(String chapter, int lineNo, long index) {
        //处理去空格，空出章节名
        Cpt r = new Cpt();
        r.chapter = chapter.trim();
        r.lineNo = lineNo;
        r.index = index;
        r.toNum();
        r.trimSome();
        return r;
    }
    public final static Cpt ofNumeric(String chapter, int lineNo, long index){
        Cpt r = new Cpt();
        r.chapter = chapter;
        r.lineNo = lineNo;
        r.index = index;
        r.isNumeric=true;
        r.trimSome();
        return r;
    }
    public static void main(String[] a) {
        String s = "    第十卷 第二十 二章  少炎农的真面目#,.!，，D_NAME。！；‘’”“《》**dfs  #$%^&()-+1431221中国   \t\t123漢字かどうかjavaを決定";
        System.out.println(s.replaceAll("[\\s]", ""));
    }
}
