/*
 * Computes paging figures for totalRows records split into pages of pageSize, with page numbers
 * and record indexes starting at 1. The three-argument constructor and update derive neighbouring
 * pages and the current page's index range; the two-argument constructor computes only the page
 * count, so update must run before the other getters.
 */
package com.norneren.client.util;

public class PagerTool {
	private int totalRows; // 总记录
	private int totalPages; // 总页数
	private int currPage; // 当前页码
	private int pageSize; // 每页记录
	private int currPageNum; // 当前显示记录数
	private int prePage; // 上一页
	private int nextPage; // 下一页
	private int startIndex; // 显示开始索引
	private int endIndex; // 结束索引

	/**
	 * For 23 rows, page size 10, page 3: totalPages (23+9)/10 = 3, prePage 2, nextPage stays 3,
	 * startIndex 21, endIndex 30. A pageSize of 0 throws ArithmeticException.
	 */
	public PagerTool(int totalRows, int pageSize, int currPage) {
		this.totalRows = totalRows;// 总记录
		this.pageSize = pageSize; // 每页记录
		this.currPage = currPage; // 当前页码
		// 计算总页数
		this.totalPages = (this.totalRows + this.pageSize - 1) / this.pageSize;
		// 计算上一页
		this.prePage = currPage - 1 > 0 ? currPage - 1 : 1;
		// 计算下一页
		this.nextPage = currPage < this.totalPages ? currPage + 1
				: this.totalPages;
		// 计算显示开始索引
		this.startIndex = (currPage - 1) * this.pageSize + 1;
		// 计算显示结束索引
		this.endIndex = currPage * this.pageSize;
		// 计算当前页显示记录数
		this.currPageNum = this.endIndex - this.startIndex + 1;
	}
	public PagerTool(int totalRows, int pageSize) {
		this.totalRows = totalRows;// 总记录
		this.pageSize = pageSize; // 每页记录
		// 计算总页数
		this.totalPages = (this.totalRows + this.pageSize - 1) / this.pageSize;
	}
	
	
	
	
	public int getStartIndex() {
		return startIndex;
	}
	/**
	 * On the last page returns totalRows, e.g. 23 rather than 30.
	 */
	public int getEndIndex() {
		if(this.currPage<this.totalPages){
			return endIndex;
		}else{
			return this.totalRows;
		}
		
	}

	public int getTotalPages() {
		return totalPages;
	}

	/**
	 * Always equals pageSize, even on a short last page.
	 */
	public int getCurrPageNum() {
		return currPageNum;
	}

	public int getPrePage() {
		return prePage;
	}

	public int getNextPage() {
		return nextPage;
	}
	public void update(int currentPage){
		 this.currPage = currentPage; // 当前页码
		// 计算上一页
		this.prePage = currPage - 1 > 0 ? currPage - 1 : 1;
		// 计算下一页
		this.nextPage = currentPage < this.totalPages ? currentPage + 1
				: this.totalPages;
		// 计算显示开始索引
		this.startIndex = (currPage - 1) * this.pageSize + 1;
		// 计算显示结束索引
		this.endIndex = currPage * this.pageSize;
		// 计算当前页显示记录数
		this.currPageNum = this.endIndex - this.startIndex + 1;
	}
	@Override
	public String toString() {
		return "总记录=" + totalRows + "\n" + "总页数=" + totalPages + "\n" + " 当前="
				+ currPage + "\n" + "每页=" + pageSize + "\n" + "上页=" + prePage
				+ "\n" + "下页=" + nextPage + "\n" + "开始=" + startIndex + "\n"
				+ "结束=" + endIndex;
	}

}
