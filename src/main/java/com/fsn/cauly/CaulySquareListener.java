package com.fsn.cauly;

import java.util.ArrayList;

/**
 * Callbacks run only while CaulySquare's weak reference to the implementation is still alive. On a
 * failed list request, offerList is null and retMsg holds the raw response.
 */
public interface CaulySquareListener
{
	/**
	 * 새로 추가된 오퍼월이 있는지 여부를 받는 콜백 함수이다.
	 * 
	 * @param isNew 새롭게 추가되었는지 여부
	 */
	public void onIsNewOfferwall(boolean isNew);
	
	/**
	 * Offerwall 상태 정보 요청의 결과를 받는 콜백 함수이다.
	 * 
	 * @param retCode 서버로부터 반환된 결과 코드
	 * @param retMsg 반환된 서버 데이터 문자열
	 */
	public void onOfferStatusReceived(int retCode, String retMsg);
	
	/**
	 * Offerwall 광고를 사용자가 닫았을 경우 수행해야 하는 콜백 함수이다.
	 * 
	 * @param err 오류 코드값
	 * @param msg 오류 메시지 문자열
	 */
	public void onCloseOfferwall(int err, String msg);
	
	/**
	 * Offerwall 광고를 사용자가 열었을 경우 수행해야 하는 콜백 함수이다.
	 */
	public void onOpenOfferwall();
	


	/**
	 * Offerwall 리스트를 얻기 위한 접속을 시도한 후 수행해야 하는 콜백 함수이다.
	 * @param retCode 오퍼월 데이터 요청 결과 값
	 * @param retMsg 오퍼월 데이터 요청 메시지 문자열
	 * @param offerList 오퍼월 데이터를 포함한 아이템 객체의 Array List
	 */
	public void onOfferListReceived(int retCode, String retMsg, ArrayList<CaulySquareAd> offerList);
	
	/**
	 * Offerwall 리스트 중 관심을 가지는 특정 항목의 상세 정보를 열었을 경우 수행해야 하는 콜백 함수이다.
	 */
	public void onOpenOfferDetails();
	
	/**
	 * Offerwall 리스트 중 관심을 가지는 특정 항목의 상세 정보를 닫았을 경우 수행해야 하는 콜백 함수이다.
	 * 
	 * @param err 오류 코드값
	 * @param msg 오류 메시지 문자열
	 */
	public void onCloseOfferDetails(int err, String msg);
}
