/*
 * Builds a JSON reply that always carries "ret_code" and "ret_msg", plus whatever callers add
 * through putObj or putAll. The same map is either streamed into the servlet response or returned
 * as a string. Each path builds its mapper from the current dateFormat and escapeHtml, so set
 * those first. Failures are logged and swallowed.
 */
package com.nordelor.response;

import com.nordelor.utils.JsonUtil;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SuyanResponse  implements IResponse  {

    protected boolean success;

    // default parameters
    protected Boolean escapeHtml = true;
    private String dateFormat = "yyyy-MM-dd HH:mm:ss";

    protected Map<String,Object> dataObj = new HashMap<>();

    public  SuyanResponse(boolean success, boolean escapeHtml){
        this.success=success;
        // A successful reply gets ret_code 0 and ret_msg "success". A failed one gets -1 and
        // "fail". Both are fixed at construction, and setSuccess does not rewrite them.
        dataObj.put("ret_code",success?0:-1);
        dataObj.put("ret_msg",success?"success":"fail");
        this.escapeHtml=escapeHtml;
    }
    public SuyanResponse(boolean success){
        this(success, true);
    }

    /**
     * 数据对象，key知道就行
     */
    public void putObj(String key,Object obj){
        // Skips null values. A caller can overwrite ret_code or ret_msg by passing those keys.
        if(obj!=null) dataObj.put(key,obj);
    }
    public void putAll(Map<String,Object> map){
        // Merges the map as is, replacing duplicate keys. A null map adds nothing.
        if(map!=null) dataObj.putAll(map);
    }

    @Override
    public void shipToResponse(HttpServletRequest request, HttpServletResponse response){
        try {
            response.setContentType("text/html;charset=UTF-8"); // 设置编码，解决字符乱码
            // getWriter is called only after setContentType, so the charset set there is used when
            // encoding the body.
            JsonUtil.createMapper(dateFormat, escapeHtml).writeValue(response.getWriter(), dataObj);
        } catch (Exception e) {
            LOG.error("响应ajax结果出错", e);
        }
    }
    @Override
    public String toString(){
        try {
            return JsonUtil.createMapper(dateFormat, escapeHtml).writeValueAsString(dataObj);
        } catch (Exception e) {
            LOG.error("转换JSON出错", e);
            // Serialization failure yields null, and the cause goes to the log only.
            return null;
        }
    }




    @Override
    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }


    public Boolean getEscapeHtml() {
        return escapeHtml;
    }

    public void setEscapeHtml(Boolean escapeHtml) {
        this.escapeHtml = escapeHtml;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }
}
