/*
 * Public constants for gender and currency values, plus static entry points that forward to
 * TrackerInternalConst. Through these, code outside the package can build request URLs and JSON
 * with the tracker's server address and common parameters. The forwarding methods depend on the
 * state that a successful build sets, such as the data map and context.
 */
package com.fsn.cauly.tracker;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackerConst {
    /**
     * <b>MALE</b>는 caulyTracker 에 성별을 등록할때 남자라고 설정하는 값 입니다.<br>
     * 
     * @value MALE : M
     */
    public static final String MALE = "M";
    
    /**
     * <b>FEMALE</b>는 caulyTracker 에 성별을 등록할때 여자라고 설정하는 값 입니다.<br>
     * 
     * @value FEMALE : F
     */
    public static final String FEMALE = "F";
    
    /**
     * <b>UNKNOWN</b>는 caulyTracker 에 성별을 등록할때 성별을 알수 없다면, 설정하는 값 입니다.<br>
     * 
     * @value UNKNOWN : U
     */
    public static final String UNKNOWN = "U";
    
    
    /**
     * <b>DEFAULT_CURRENCY_CODE</b>는 통화 코드 입니다.<br> 
     * 기본값은 캐울리 트래커는 "KRW" 입니다.<br>
     * 
     * @value DEFAULT_CURRENCY_CODE : KRW
     */
    public static final String DEFAULT_CURRENCY_CODE = "KRW";

    /**
     * <b>CURRENCY_KRW</b>는 대한민국의 통화 코드 입니다.<br>
     * 
     * @value CURRENCY_KRW : KRW
     */
    public static final String CURRENCY_KRW = DEFAULT_CURRENCY_CODE; // 대한민국 원

    /**
     * <b>CURRENCY_USD</b>는 미국의 통화 코드 입니다.<br>
     * 
     * @value CURRENCY_USD : USD
     */
    public static final String CURRENCY_USD = "USD";    // 미국 달러

    /**
     * <b>CURRENCY_CNY</b>는 중국의 통화 코드 입니다.<br>
     * 
     * @value CURRENCY_CNY : CNY
     */
    public static final String CURRENCY_CNY = "CNY";    // 중국 위안

    /**
     * <b>CURRENCY_THB</b>는 태국의 통화 코드 입니다.<br>
     * 
     * @value CURRENCY_THB : THB
     */
    public static final String CURRENCY_THB = "THB";    // 태국 바트

    /**
     * <b>CURRENCY_JPY</b>는 일본의 통화 코드 입니다.<br>
     * 
     * @value CURRENCY_JPY : JPY
     */
    public static final String CURRENCY_JPY = "JPY";    // 일본 엔
    
    
    /**
     * <b>getTrackerUrl</b>는 캐울리 트래커 서버 주소를 반환합니다.<br>
     * 
     * @return String - 캐울리 트래커 서버 URL 주소
     */
    public static String getTrackerUrl() {
        // Gives the staging address with its port in development mode, and the production address
        // otherwise.
        return TrackerInternalConst.buildCommonUrl();
    }

    /**
     * <b>appendCommonParameters</b>는 캐울리 트래커 공통 파라메터를 반환된 URI 말미에 추가하는 메서드 입니다.  <br>
     * 
     * @param requestUrl - 캐울리 트래커 서버 접속 주소
     * @return String - 캐울리 트래커 공통 파라미터가 적용된 Final URL 주소
     * @throws UnsupportedEncodingException 
     */
    public static String appendCommonParameters(String requestUrl) throws UnsupportedEncodingException {
        // Adds the track code, user fields, device, network and advertising-ID values. It may
        // block for up to about 1.4 seconds while the advertising-ID values are still being
        // fetched, and it needs the tracker's context to have been set by a build first.
        return TrackerInternalConst.appendCommonParameters(requestUrl);
        
    }
    
    /**
     * <b>appendCommonParameters</b>는 캐울리 트래커 공통 파라메터를 반환된 JSON 객체 끝에 적용하는 메서드 입니다.  <br>
     * 
     * @param params - 요청 파라미터
     * @return JSONObject - 캐울리 트래커 공통 파라미터가 적용된 Final JSON 객체
     * @throws JSONException
     * @throws UnsupportedEncodingException 
     */
    public static JSONObject appendCommonParameters(JSONObject params) throws JSONException, UnsupportedEncodingException {
        // Changes and returns the same object; a null argument comes back as null with nothing
        // added.
        return TrackerInternalConst.appendCommonParameters(params);
    }

    /**
     * <b>appendParams</b>는 캐울리 트래커 공통 파라메터를 반환된 URI 에, <br>
     * URI 구조로 변환된 JSON 객체를 적용하는 메서드 입니다.  <br>
     * 
     * @param requestUrl - 캐울리 트래커 서버 접속 주소
     * @param params - 요청 파라미터
     * @return String - 요청 파라미터가 URI 구조로 적용된 Final URL 주소
     * @throws UnsupportedEncodingException 
     */
    public static String appendParams(String requestUrl, JSONObject params) throws UnsupportedEncodingException {
        // Each JSON entry is appended as &key=value with only the value URL-encoded. Nothing here
        // adds a ?, so requestUrl is expected to already contain its query, as the result of
        // appendCommonParameters does.
        return TrackerInternalConst.appendParams(requestUrl, params);
    }

}
