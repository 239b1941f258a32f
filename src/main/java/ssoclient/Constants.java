/*
 * Holds the shared vocabulary of the SSO client: result codes found in SSO server replies, status
 * characters, user-role and department codes, part ids, service names, header kinds and
 * auto-verify settings. Every member is a public static final String or char, so the class holds
 * no state and is used only through static references. Of these members, SSO.java reads only
 * rc_success, comparing it with the rc field of each JSON reply. Several values repeat across
 * groups, so a code has meaning only together with the field it was read from.
 */
package ssoclient;

public class Constants {

	//記錄檔名稱:Properties
	public static final String loggername_sso = "sso";

	//Datasource:Properties
	public static final String dsname_sso = "ssodb";

	//IN
	//錯誤代碼:Int
	public static final String rc_success = "0";		//成功
	/**
	 * Result codes are strings, not ints, so callers must compare them with equals(); SSO.java
	 * checks success as optString("rc").equals(Constants.rc_success).
	 */
	public static final String rc_system_error = "1";	//系統錯誤
	/**
	 * Parameter failures are split into a missing value (201) and a badly formatted one (202);
	 * like the other codes in this group they are plain digit strings.
	 */
	public static final String rc_parameter_not_found = "201";	//參數錯誤
	public static final String rc_parameter_format_error = "202";

	/**
	 * 400 and 401 separate a lookup that found nothing from one that found a record whose data did
	 * not match.
	 */
	public static final String rc_data_not_exists = "400";		//查無資料
	public static final String rc_data_not_correct = "401";		//資料不符

	//OUT
	public static final String rc_request_change_passwd = "02S01"; //密碼逾期
	/**
	 * The two password-age codes carry the letter S in their third position, so they do not
	 * compare or sort numerically with 02001 to 02200; match every reply code by exact string,
	 * never by parsing it.
	 */
	public static final String rc_request_overvalidityrange_passwd = "02S02";

	/**
	 * 02001 to 02007 cover password and login checks: length, special symbols, the three-kind mix
	 * rule, reuse of the old password, an expired temporary password, a wrong password and a wrong
	 * client IP.
	 */
	public static final String rc_passwd_length_error = "02001";  	//密碼長度錯誤
	public static final String rc_passwd_symbol_error = "02002";  	//密碼請勿含有特殊符號
	public static final String rc_passwd_count_error = "02003";  	//密碼不符合3種組合
	public static final String rc_passwd_the_same = "02004";	 	//新密碼不可與原密碼相同
	public static final String rc_temppasswd_expired = "02005";		//臨時密碼已逾期
	public static final String rc_passwd_mismatch = "02006";		//密碼錯誤
	public static final String rc_login_iperror = "02007";			//客戶端Ip錯誤

	public static final String rc_user_exists = "02010";	//使用者已存在

	/**
	 * User-lookup results run from 02100 to 02107, with 02101 not defined, so the series has a
	 * gap.
	 */
	public static final String rc_user_not_exists = "02100";		//查使用者查無資料
	public static final String rc_user_disabled = "02102";			//查使用者-帳號已停用
	public static final String rc_user_blocked = "02103";			//查使用者-帳號已鎖定
	public static final String rc_user_failtoken = "02104";			//驗證SSO_Token錯誤
	public static final String rc_user_errorauthority = "02105";  	//userrole錯誤
	public static final String rc_user_errorpart = "02106";			//特殊系統不允許查詢
	public static final String rc_user_unchangeable = "02107";		//未開放, 無法異動資料

	/**
	 * Merchant-admin existence codes continue the user series at 02108 and 02109 rather than
	 * sitting beside rc_user_exists at 02010.
	 */
	public static final String rc_merchantuser_exists = "02108";	//商家管理者已存在
	public static final String rc_merchantuser_not_exists = "02109";	//商家管理者不存在

	/**
	 * One service type allows only one sub-account; 02110 reports a second one, and 02111 reports
	 * an unknown service type.
	 */
	public static final String rc_service_exists = "02110";  		//同一種服務只允許1組子帳戶
	public static final String rc_service_not_exists = "02111";		//查無服務種類

	public static final String rc_data_duplicate = "02200";  	//通知,資料重複錯誤

	//共用
	//狀態代碼:char
	public static final char status_wait = 'w';		//待審核
	/**
	 * General review status uses the letters w, v and d; w also appears as userstatus_wait_verify
	 * and d as merchantstatus_disabled, so a stored char must be read together with the field it
	 * came from.
	 */
	public static final char status_verify = 'v';	//審核通過(生效)
	public static final char status_decline = 'd';	//審核未通過

	//使用者狀態:char
	public static final char userstatus_wait_verify = 'w';		//待審核(成功待審核)
	/**
	 * User status mixes a letter with digits: w for awaiting review, then 0 to 3 for created,
	 * enabled, paused and disabled; the digits overlap other groups, e.g. '1' is enabled here but
	 * blocked in blockstatus_block.
	 */
	public static final char userstatus_created = '0';	//已建立(失敗已建立)
	public static final char userstatus_enabled = '1';	//已啟用(失敗逾期(沒重設密碼))
	public static final char userstatus_pause = '2';	//暫停使用
	public static final char userstatus_disabled = '3';	//停用(失敗停用)

	/**
	 * Service status runs 0, 1, 2 with '2' meaning deleted, whereas '2' means paused in user
	 * status.
	 */
	public static final char servicestatus_created = '0';		//待驗證->"0"建立
	public static final char servicestatus_enabled = '1';		//有效->"1"啟用
	public static final char servicestatus_disabled = '2'; 	//已刪除

	/**
	 * Merchant status uses the letters e and d, not digits like user and service status.
	 */
	public static final char merchantstatus_enabled = 'e';
	public static final char merchantstatus_disabled = 'd';

	//User role:String 20
	public static final String urole_system_adm = "ISY99";//電算-系統管理員

	/**
	 * Every role code is a five-character string, within the 20-character limit given in the
	 * heading above.
	 */
	public static final String urole_maxman = "IMX99";//MAX 維護

	public static final String urole_information_technology_adm = "IIT01";//電算-電算管理人員
	public static final String urole_information_technology_coordinator = "IIT03";//電算-電算人員

	public static final String urole_operations_adm = "IOD01";//合作-合作管理知會人員
	public static final String urole_operations_coordinator = "IOD03";//合作-合作人員

	public static final String urole_salesman_adm = "ISA01";//業務-業務管理知會人員
	public static final String urole_salesman_coordinator = "ISA03";// 業務-業務人員
	public static final String urole_salesman_assistant = "ISA04";// 業務-業務助理人員
	public static final String urole_marketing_coordinator = "IMD03";// 業務-市場開發人員

	public static final String urole_finance_adm = "IFD01";//財務-主管

	public static final String urole_finance_finance_coordinator = "IFDF3";//財務-財管人員
	public static final String urole_finance_counting_coordinator = "IFDC3";//財務-會計人員
	public static final String urole_finance_accounting_coordinator = "IFDA3";//財務-計帳人員

	public static final String urole_service_adm = "ISD01";
	public static final String urole_service_coordinator = "ISD03";

	public static final String urole_risk_management_adm = "IRM01";//風控管理人員

	public static final String urole_other = "IOT00";//其他
	
	/**
	 * Merchant, dealer, agent, bank and SSM roles each have an admin code ending in 99; banks have
	 * no 03 code but two other codes, while merchants have an extra 09 code.
	 */
	public static final String urole_merchant_adm = "EME99";//商家管理者
	public static final String urole_merchant_coordinator = "EME03";//商家使用者
	public static final String urole_merchant_adm_coordinator = "EME09";//商家管理知會者

	public static final String urole_dealer_adm = "EDE99";//經銷商管理者
	public static final String urole_dealer_coordinator = "EDE03";//經銷商使用者

	public static final String urole_agent_adm = "EAG99";//代理商管理者
	public static final String urole_agent_coordinator = "EAG03";//代理商使用者

	public static final String urole_bank_admin = "EBK99";//銀行管理者
	public static final String urole_bank_manager = "EBK07";//專案經理
	public static final String urole_bank_release = "EBK08";//產品專員
	
	public static final String urole_ssm_admin = "SSM99";//SSM系統管理者
    public static final String urole_ssm_coordinator = "SSM03";//SSM系統一般使用者
	
	//部門代號:String 2
	public static final String dept_system = "SY";//電算室/系統管理人員
	/**
	 * dept_system and dept_max share the same description but are distinct two-character codes, SY
	 * and MX.
	 */
	public static final String dept_max = "MX";//電算室/系統管理人員
	public static final String dept_information_technology = "IT";//電算室/IT資訊經理
	public static final String dept_operations = "OD";//合作部/營運經理
	public static final String dept_salesman = "SA";//業務部/業務經理
	public static final String dept_marketing = "MD";//業務部/市場部經理
	public static final String dept_finance = "FD";//財務部/財務經理
	public static final String dept_service = "SD";//客服部/客服經理
	public static final String dept_risk_management = "RM";//風控部/風控管理人員

	public static final String dept_other = "OT";//其他
	
	public static final String dept_merchant = "ME"; //商家
	
	public static final String dept_dealer = "DE";//經銷商
	
	public static final String dept_agent = "AG";//代理商

	public static final String dept_bank = "BK";//銀行

	//partid:String 1
	public static final String part_internal = "I";//內部
	/**
	 * Part ids are one-letter Strings, not chars, so they are compared with equals() rather than
	 * ==.
	 */
	public static final String part_external = "E";//外部

	//blockstatus:char
	public static final char blockstatus_block = '1';
	/**
	 * Block status uses '1' to block and '0' to unblock; '1' means enabled in user status, so the
	 * two fields must not be mixed.
	 */
	public static final char blockstatus_unblock = '0';

	//SSO 服務列表
	public static final String service_sso = "sso";
	/**
	 * service_sso has the same value "sso" as loggername_sso, so a search by value finds both.
	 */
	public static final String service_merchantdb = "merchantdb";
	public static final String service_accounting = "accountssystem";
	public static final String service_ssm = "ssm";	//ssm服務

	public static final String service_pushserver = "pushserver";		//pushservice
	public static final String service_riskmanager = "riskmanager";   	//風控

	public static final String service_membersystemadmin = "membersystemadmin";	//消費會員管理者
	public static final String service_customerservice = "customerservice";	//客服系統
	public static final String service_appbackend = "appbackend";	//APP
	public static final String service_tradingstatistics = "tradingstatistics";	//數據分析系統
	public static final String service_settingsdb = "settingsdb";	//系統設定

	public static final String service_systemmail = "systemmail"; //商家後台信件清單
	
	//服務
	public static final String service_merchantacc = "merchantaccount";	//帳務系統
	/**
	 * The service names in this group differ from the earlier group, e.g. service_merchantdbfd is
	 * "merchantdbfrontend" while service_merchantdb is "merchantdb".
	 */
	public static final String service_merchantdbfd = "merchantdbfrontend";	//商家系統
	public static final String service_payment = "payment";		//金流系統
	public static final String service_billing = "billing";		//帳單系統
	public static final String service_recbilling = "recbilling";	//代付系統
	
	public static final String service_dgtpayment = "dgtpayment";	//數位金流服務
	public static final String service_donation = "donation";		//捐贈服務
	public static final String service_mobilepayment = "mobilepayment";	//手機金流服務
	public static final String service_paycode = "paycode";	//繳費代碼服務帳號
	public static final String service_eshopping = "eshopping";	//電子商務服務帳號
	public static final String service_billintegration = "billintegrationsystem";	//帳單管理服務帳號
	public static final String service_fixedvap = "fixedvap";	//固定帳預收使用服務

	//Header kind
	public static final String header_sso_home = "sso_home"; //sso_home的URL
	/**
	 * Several header kinds hold the same string as a service name: header_merchantdb and
	 * service_merchantdb are both "merchantdb", header_payment and service_payment are both
	 * "payment". A lookup keyed by value cannot tell which group a string came from.
	 */
	public static final String header_merchantdb = "merchantdb"; //merchantdb的URL
	public static final String header_merchantdbfrontend = "merchantdbfrontend"; //merchantdbfrontend的URL

	public static final String header_merchant_list = "merchant_list"; //merchantdb新增商家的URL

	public static final String header_customerservice = "customerservice"; //客服系統的URL
	public static final String header_appbackend = "appbackend"; //app系統的URL
	public static final String header_payment = "payment"; //payment的URL
	/**
	 * Only payment, billing and eshopping have a _test header kind; header_payment_test has the
	 * same description as header_payment but is a separate key.
	 */
	public static final String header_payment_test = "payment_test"; //payment的URL
	public static final String header_billing_test = "billing_test"; //billing的URL
	public static final String header_eshopping_test = "eshopping_test"; //eshopping的URL
	public static final String header_mobilepayment = "mobilepayment";



	//網站admin auto verify 異動權限設定值

	public static final String fun_role_autoverify_create = "SSO010101";
	/**
	 * There are only create and modify function codes, one pair for role and one for account, and
	 * the four codes differ only in their middle digit pairs.
	 */
	public static final String fun_role_autoverify_modify = "SSO010201";
	public static final String fun_account_autoverify_create = "SSO020101";
	public static final String fun_account_autoverify_modify = "SSO020201";
	/**
	 * The datatype values follow the same role and account split as the function codes above.
	 */
	public static final String datatype_role = "role";
	public static final String datatype_account = "account";

	/**
	 * Three verify types are defined, but no fun_ code above pairs with delete.
	 */
	public static final String verifytype_create = "create";
	public static final String verifytype_modify = "modify";
	public static final String verifytype_delete = "delete";

}
