/*
 * Repairs unbalanced HTML tags in a string. fixHtmlTags first collects every tag match in order as
 * an HtmlTag. It then makes one stack pass: an opening tag is pushed, and a closing tag is
 * compared with the top. On a mismatch, the closing tag gets a TagPatch carrying the close of the
 * popped opener. The string is then rebuilt from tag offsets with each patch placed just before
 * its tag, written to a file, and returned.
 */
package com.lanvatia.cube.util;

import android.util.Log;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <b>HTML标签自动修复工具</b></p>
 * 利用匹配算法，自动修复HTML中的不规则标签，使之成为标准严谨的HTML文本</p> 
 * 
 */
public class HtmlTagFixer {

	/**LOG 输出Tag*/
	static final String TAG = "HtmlParser";
	
	/**
	 * HTML标签描述类
	 */
	static class HtmlTag{
		/**标签起始位置*/
		private int start;
		/**标签结束位置*/
		private int end;
		/**标签文本*/
		private String label;
		/**是否头标签*/
		private boolean head;
		/**是否找到配对标签*/
		private boolean paired;
		/**头标签找到的配对尾标签*/
		private HtmlTag match;
		/**尾标签缺失时附上补丁*/
		private TagPatch patch;
		
		public int getStart() {
			return start;
		}
		public void setStart(int start) {
			this.start = start;
		}
		public int getEnd() {
			return end;
		}
		public void setEnd(int end) {
			this.end = end;
		}
		public String getLabel() {
			return label;
		}
		public void setLabel(String label) {
			this.label = label;
		}
		public boolean isHead() {
			return head;
		}
		public void setHead(boolean head) {
			this.head = head;
		}
		public boolean isPaired() {
			return paired;
		}
		public void setPaired(boolean paired) {
			this.paired = paired;
		}
		public HtmlTag getMatch() {
			return match;
		}
		public void setMatch(HtmlTag match) {
			this.setPaired(match!=null);
			this.match = match;
		}
		
		public void setPatch(TagPatch patch) {
			this.patch = patch;
		}
		public TagPatch getPatch() {
			return patch;
		}
		
		public HtmlTag(){}
		
		public HtmlTag(int start, int end, String label, boolean head) {
			setStart(start);
			setEnd(end);
			setLabel(label);
			setHead(head);
		}

		@Override
		public String toString() {
			return label + "[" + start + ", " + end + "] " + head + " " + paired;
		}
		
	}
	
	/**
	 * 不规则标签尾标签补丁类
	 */
	static class TagPatch{
		/**补丁文本*/
		private String text;
		/**补丁位置 插入在此索引之后*/
		private int position;
		
		public int getPosition() {
			return position;
		}
		public void setPosition(int position) {
			this.position = position;
		}
		public String getText() {
			return text;
		}
		public void setText(String text) {
			this.text = text;
		}
		
		public TagPatch(int position, String text){
			setPosition(position);
			setText(text);
		}

		@Override
		public String toString() {
			return text +"[" + position + "]";
		}
		
	}
	
	/**
	 * 修复标签
	 */
	public static String fixHtmlTags(String html){
		// Null input returns null without logging or writing the file.
		if(html == null){
			return html;
		}
		// Text before "<html>" is dropped only when that tag is present.
		if(!html.startsWith("<html>") && html.indexOf("<html>") >= 0){
			html = html.substring(html.indexOf("<html>"));
		}
		// 定义HTML标签的正则表达式
		String tagex = "<[/]?[^>]+>";
		// Any span from '<' to the next '>' counts as a tag, so comments, doctype lines and
		// self-closing tags are matched too.
		Pattern p = Pattern.compile(tagex);
		Matcher m = p.matcher(html);
		// 标签列表
		List<HtmlTag> list = new ArrayList<HtmlTag>();
		// 头标签栈
		List<HtmlTag> stack = new ArrayList<HtmlTag>();
		
		while (m.find()) {
			//将所有标签放入列表
			HtmlTag tag = new HtmlTag(m.start(), m.end(), m.group(), !m.group().startsWith("</"));
			list.add(tag);
			Log.d(TAG, tag.toString());
		}
		
		Log.d(TAG, "配对前：" + list.size());
		
		// 从头到尾 尝试一次配对
		for (HtmlTag ht : list) {
			if(ht.isHead()){
				// 头标签 直接放入栈顶
				Log.e(TAG, "头标签：" + ht.getLabel());
				stack.add(ht);
			}else{
				Log.e(TAG, "尾标签：" + ht.getLabel());
				// A closing tag with no open tag left gets neither a match nor a patch and is
				// copied out unchanged.
				if(stack.isEmpty()){
					continue;
				}
				// 尾标签 与栈顶标签配对 若成功则移除
				HtmlTag headHtmlLabel = stack.get(stack.size() - 1);
				HtmlTag footHtmlLabel = ht;
				Log.d(TAG, "headHtmlLabel:" + headHtmlLabel.getLabel() + " footHtmlLabel:" + footHtmlLabel.getLabel());
				// The name is the first whitespace token with '<', '/' and '>' stripped: '<div
				// class="a">' gives 'div', and '</div>' gives 'div'. The equals check is
				// case-sensitive, so '<DIV>' never pairs with '</div>'.
				String headLabel = headHtmlLabel.getLabel().split("\\s+")[0].replaceAll("[</>]+", "");
				String footLabel = footHtmlLabel.getLabel().replaceAll("[</>]+", "");
				Log.d(TAG, "headLabel:" + headLabel + " footLabel:" + footLabel);
				if(headLabel.equals(footLabel)){
					headHtmlLabel.setMatch(footHtmlLabel);
					stack.remove(headHtmlLabel);
					Log.d(TAG, "头尾配对成功");
				}else{
					Log.d(TAG, "头尾配对失败 " + html.substring(headHtmlLabel.getStart(), footHtmlLabel.getStart()));
					// 头尾标签中间的文本 具体问题 头标签丢失或尾标签多出 只处理较浅配对问题
					
					// 尝试性处理2：补充丢失的尾标签
					ht.setPatch(new TagPatch(ht.getStart() - 1, "</" + headLabel + ">"));
					stack.remove(headHtmlLabel);
					// 尝试性处理3：放弃漏掉的头标签，尝试二次配对
					headHtmlLabel = stack.isEmpty() ? headHtmlLabel : stack.get(stack.size() - 1);
					headLabel = headHtmlLabel.getLabel().split("\\s+")[0].replaceAll("[</>]+", "");
					if(headLabel.equals(footLabel)){
						headHtmlLabel.setMatch(footHtmlLabel);
						stack.remove(headHtmlLabel);
						Log.d(TAG, "二次匹配成功");
					}else{
						Log.d(TAG, "二次匹配失败");
					}
				}
				Log.i(TAG, "移除头标签：" + headHtmlLabel.getLabel() + " 下一个头标签是：" + (stack.isEmpty()?"无":stack.get(stack.size() - 1).getLabel()));
			}
		}
		
		Log.d(TAG, "配对后：" + list.size() + " 头标签剩余项：" +  stack.size());
		// count1 counts opening tags left without a match and count2 counts patched closing tags;
		// both are only logged.
		int count1 = 0;
		int count2 = 0;
		for (HtmlTag ht : list) {
			if(ht.isHead()){
				if(ht.getMatch() == null){
					// 头元素未配对
					Log.e(TAG, "未配对头元素：" + ht);
					count1++;
				}
			}else{
				if(ht.getPatch()!=null){
					// 带补丁尾元素
					Log.e(TAG, "带补丁尾元素：" + ht);
					count2++;
				}
			}
		}
		Log.d(TAG, "count1:" + count1 + " count2:" + count2);
		
		StringBuilder sb = new StringBuilder();
		// Each tag contributes itself plus the text up to the next tag, then that next tag's
		// patch. The last tag contributes only its own text, so text before the first tag or after
		// the last is not kept. A string with no tags yields an empty string.
		for(int i = 0; i < list.size(); i++){
			HtmlTag tag = list.get(i);
			HtmlTag nextTag = null;
			if(i != (list.size() - 1)){
				nextTag = list.get(i+1);
			}
			if(nextTag != null){
				sb.append(html.substring(tag.getStart(), nextTag.getStart()));
				Log.d(TAG, "原文：" + html.substring(tag.getStart(), nextTag.getStart()));
				if(nextTag.getPatch()!=null){
					sb.append(nextTag.getPatch().getText());
					Log.d(TAG, "补丁：" + nextTag.getPatch().getText());
				}
			}else{
				sb.append(html.substring(tag.getStart(), tag.getEnd()));
				Log.d(TAG, "结尾：" + html.substring(tag.getStart(), tag.getEnd()));
			}
		}
		
		html = sb.toString();
		
		
		try {
			// Writes to a relative path using default-charset bytes. Any failure is only printed,
			// and the rebuilt string is still returned.
			OutputStream os = new FileOutputStream("mnt/sdcard/html2.txt");
			os.write(html.getBytes());
			os.flush();
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return html;
		
	}
	
	
	
	
}
