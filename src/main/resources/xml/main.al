Текст UTF^8 - /txt/utf8.txt
Еще тексты - more.al
