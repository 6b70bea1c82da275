Текст windows^1251 - /txt/cp1251.txt
Разметка - /txt/markup.txt
