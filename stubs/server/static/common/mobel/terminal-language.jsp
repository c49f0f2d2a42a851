<!-- Stand-in page of the backend replacement for this app's tests and start (stubs/server). -->
<!DOCTYPE html><html><head><meta charset="utf-8"><title>下载应用</title></head><body><h3>下载应用</h3><p>扫码下载应用。</p></body></html>
